/*
 * Resolves the operator end point for a cookie through the WebApiClientTask retry loop and
 * forwards the outcome to ICallback. A non-null OperatorEndPoint ends the loop with success. A
 * null result or an HTTP error response is retried, except for the error case that
 * doRequestAborting turns into an immediate failure.
 */
package jp.co.telvezo.oru.task;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.webapi.Client;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ServerConfig;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class ResolveTask extends WebApiClientTask {
    public interface ICallback {
        void onSucceeded(OperatorEndPoint operatorEndPoint);

        void onFailed();

        void onAborted(OperatorEndPoint operatorEndPoint);

        void onRequiredProxyAuthetication();

        void onUnresolvedProxyHost();
    }

    private final String mCookie;
    private final ICallback mCallback;

    /**
     * An HTTP error leaves it unchanged, so it stays null until a resolve returns an end point.
     */
    private OperatorEndPoint mResult = null;

    public ResolveTask(ServerConfig serverConfig, Config taskConfig, String cookie,
                       String userId, ProxyProperties proxyProps, ICallback callback)
            throws IllegalArgumentException {
        super(serverConfig, taskConfig, userId, proxyProps);

        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        mCookie = cookie;
        mCallback = callback;
    }

    @Override
    protected Client.Request createRequest() {
        return mClient.createResolveRequest(mCookie);
    }

    @Override
    protected void doRequest() {
        try {
            mResult = mClient.resolveOrNull(mRequest);
        } catch (HttpResponseException e) {
            // ignored; mResult stays unchanged
        }
    }

    @Override
    protected boolean doRequestAborting() {
        try {
            // Returning true hands the result to tryTask, which retries while it is null.
            mResult = mClient.resolveOrNull(mRequest);

            return true;
        } catch (HttpResponseException e) {
            // error code 3000 on a 400 response stops further tries; other errors keep retrying
            if(e.getStatusCode() == HttpStatus.SC_BAD_REQUEST && e.toString().indexOf("X-Optimal-Remote-Error-Code: 3000") != -1)
            {
                logv("doRequestAborting catch X-Optimal-Remote-Error-Code:3000");
                // False makes tryTask end at once with RESULT_FAILED and onFailed. The test above
                // searches the exception's string form for the header text, rather than reading a
                // parsed header.
                return false;
            }
            logv("doRequestAborting catch X-Optimal-Remote-Erroor-Code: not 3000!");
            return true;
        }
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
     * May pass null when the abort came before an end point arrived.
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
