/*
 * Sends one cancel request for the given cookie through the WebApiClientTask loop. It reports
 * nothing back, since every outcome hook here is empty.
 */
package jp.co.telvezo.oru.task;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.webapi.Client;
import jp.co.telvezo.oru.webapi.ServerConfig;

public class CancelTask extends WebApiClientTask {
    private final String mCookie;
    private boolean mResult = false;

    public CancelTask(ServerConfig serverConfig, Config config, String userId,
                      String cookie, ProxyProperties proxyProps)
            throws IllegalArgumentException {
        super(serverConfig, config, userId, proxyProps);

        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        }

        mCookie = cookie;
    }

    @Override
    protected Client.Request createRequest() {
        return mClient.createCancelRequest(mCookie);
    }

    @Override
    protected void doRequest() {
        mResult = mClient.cancelOrFalse(mRequest);
    }

    /**
     * Returning false makes tryTask stop after this first request with RESULT_FAILED. There is no
     * retry, and requestSucceeded is not consulted on that path.
     */
    @Override
    protected boolean doRequestAborting() {
        mResult = mClient.cancelOrFalse(mRequest);
        return false;
    }

    @Override
    protected boolean requestSucceeded() {
        return mResult;
    }

    @Override
    protected void onSucceeded() {

    }

    @Override
    protected void onFailed() {

    }

    @Override
    protected void onAborted() {

    }

    @Override
    protected void onRequiredProxyAuthetication() {

    }

    @Override
    protected void onUnresolvedProxyHost() {

    }
}
