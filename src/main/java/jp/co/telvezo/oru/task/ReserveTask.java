/*
 * Requests a reservation through the WebApiClientTask retry loop and forwards each outcome to
 * ICallback, passing the ReserveResult where there is one. A null result from the client counts as
 * a failed try. It is retried after the retry interval until the retry limit is reached.
 */
package jp.co.telvezo.oru.task;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.webapi.Client;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.oru.webapi.ServerConfig;

public class ReserveTask extends WebApiClientTask {
    public interface ICallback {
        void onSucceeded(ReserveResult result);

        void onFailed();

        void onAborted(ReserveResult result);

        void onRequiredProxyAuthetication();

        void onUnresolvedProxyHost();
    }

    private final ICallback mCallback;
    private ReserveResult mResult = null;

    public ReserveTask(ServerConfig serverConfig, Config config, String userId,
                       ProxyProperties proxyProps, ICallback callback)
            throws IllegalArgumentException {
        super(serverConfig, config, userId, proxyProps);

        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        mCallback = callback;
    }

    @Override
    protected Client.Request createRequest() {
        return mClient.createReserveRequest();
    }

    @Override
    protected void doRequest() {
        mResult = mClient.reserveOrNull(mRequest);
    }

    /**
     * Always returns true, so a failed reservation never ends the loop early. Only the retry
     * count, an abort or a proxy problem ends it.
     */
    @Override
    protected boolean doRequestAborting() {
        mResult = mClient.reserveOrNull(mRequest);
        return true;
    }

    @Override
    protected boolean requestSucceeded() {
        return mResult != null;
    }

    @Override
    protected void onSucceeded() {
        mCallback.onSucceeded(mResult);
    }

    @Override
    protected void onFailed() {
        mCallback.onFailed();
    }

    /**
     * mResult may be null if the abort came before any response. It may be set if a reservation
     * arrived but the abort was seen first.
     */
    @Override
    protected void onAborted() {
        mCallback.onAborted(mResult);
    }

    @Override
    protected void onRequiredProxyAuthetication() {
        mCallback.onRequiredProxyAuthetication();
    }

    @Override
    protected void onUnresolvedProxyHost() {
        mCallback.onUnresolvedProxyHost();
    }
}
