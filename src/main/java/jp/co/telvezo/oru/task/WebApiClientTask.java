/*
 * Runs one web API call with retries and maps the outcome to one of five hooks. run calls tryTask,
 * which waits the initial delay and then, on each try, creates a request and performs it via
 * doRequestAborting. It then checks proxy status, abort and success in that order before waiting
 * the retry interval. The in-flight request is shared with abortImpl under mRequestLock, so
 * abort() can cut it off. Subclasses supply the request, its execution, the success test and the
 * hooks.
 */
package jp.co.telvezo.oru.task;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.webapi.Client;
import jp.co.telvezo.oru.webapi.ServerConfig;

abstract public class WebApiClientTask extends BaseTask {
    private static final int RESULT_SUCCEEDED = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_ABORTED = 2;
    private static final int RESULT_PROXY_AUTH_REQUIRED = 3;
    private static final int RESULT_PROXY_UNRESOLVED = 4;

    protected final Client mClient;
    protected final Object mRequestLock = new Object();
    /**
     * Non-null only while a request is in flight; guarded by mRequestLock.
     */
    protected Client.Request mRequest = null;

    public WebApiClientTask(ServerConfig serverConfig, Config config, String userId,
                            ProxyProperties proxyProps) {
        super(config);

        if (serverConfig == null) {
            throw new IllegalArgumentException("serverConfig is null");
        }

        mClient = new Client(serverConfig, userId, proxyProps);
    }

    @Override
    public void run() {
        int result = tryTask();

        switch (result) {
            case RESULT_SUCCEEDED:
                onSucceeded();
                break;
            case RESULT_FAILED:
                onFailed();
                break;
            case RESULT_ABORTED:
                onAborted();
                break;
            case RESULT_PROXY_AUTH_REQUIRED:
                onRequiredProxyAuthetication();
                break;
            case RESULT_PROXY_UNRESOLVED:
                onUnresolvedProxyHost();
                break;
            default:
                throw new InternalError(
                        String.format("doTask() returned unexpected value(%d).", result));
        }
    }

    @Override
    protected void abortImpl() {
        // Runs inside BaseTask.abort with mStatusLock held, so the locks are always taken status
        // first, then request. An abort before the request is stored cuts nothing off; the
        // hasAbortRequested check after the try still reports it.
        synchronized (mRequestLock) {
            if (mRequest != null) {
                mRequest.abort();
            }
        }
    }

    private int tryTask() {
        if (waitForAbort(mConfig.getWaitMsForAbort())) {
            logv("canceled by user while waiting abort or pause.");
            return RESULT_ABORTED;
        }

        int countOfTries = 1;
        while (shouldContinueTask(countOfTries)) {
            synchronized (mRequestLock) {
                mRequest = createRequest();
            }

            logv(String.format("doRequestAborting (%d times)..", countOfTries));
            // False ends the whole task as failed at once, without checking proxy status or abort.
            if (doRequestAborting() == false) {
                logv("doRequestAborting done. exit.");
                return RESULT_FAILED;
            }

            logv("doRequestAborting done.");

            synchronized (mRequestLock) {
                mRequest = null;
            }

            // Proxy problems outrank abort and success, so they are reported even if a result came
            // back.
            Client.ProxyStatus proxyStatus = mClient.getProxyStatus();
            if (proxyStatus == Client.ProxyStatus.AUTH_REQUIRED) {
                return RESULT_PROXY_AUTH_REQUIRED;
            } else if (proxyStatus == Client.ProxyStatus.UNRESOLVED) {
                return RESULT_PROXY_UNRESOLVED;
            }

            // Checked before success, so a response that arrives after abort() is reported as
            // aborted.
            if (hasAbortRequested()) {
                logv("canceled by user after responsed.");
                return RESULT_ABORTED;
            }

            if (requestSucceeded()) {
                return RESULT_SUCCEEDED;
            }

            // Example with retryCount 2: try 1 fails and waits, try 2 fails and waits, and then
            // countOfTries 3 ends the loop with RESULT_FAILED. The wait after the last try still
            // happens.
            if (waitForAbort(mConfig.getRetryIntervalMs())) {
                logv("canceled by user after reponsed on failed.");
                return RESULT_ABORTED;
            }

            ++countOfTries;
        }

        return RESULT_FAILED;
    }

    abstract protected void doRequest();

    abstract protected boolean doRequestAborting();

    abstract protected Client.Request createRequest();

    abstract protected boolean requestSucceeded();

    abstract protected void onSucceeded();

    abstract protected void onFailed();

    abstract protected void onAborted();

    abstract protected void onRequiredProxyAuthetication();

    abstract protected void onUnresolvedProxyHost();
}
