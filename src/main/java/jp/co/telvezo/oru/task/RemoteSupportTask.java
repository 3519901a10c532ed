/*
 * Runs a native remote-support session against an operator end point on its own thread,
 * reconnecting after retryable failures and reporting each stage through ICallback. run waits out
 * the initial delay and builds the proxy URL once. doTask then calls runOnce repeatedly; runOnce
 * constructs a native object, steps it with progress until a step reports nonzero, and destroys
 * it. Status changes between steps drive the session opened and closed callbacks, and an opened
 * session resets the try counter. Abort and pause are polled between steps.
 */
package jp.co.telvezo.oru.task;

import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.base.OruStatus;
import jp.co.telvezo.oru.peer.NativeRemoteTask;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;

public class RemoteSupportTask extends BaseTask {
    public interface ICallback {
        void onStarted(RemoteSupportTask task);

        void onConnecting(RemoteSupportTask task, int countOfTries);

        void onDisconnected(RemoteSupportTask task, int countOfTries);

        void onIdle(RemoteSupportTask task, long objectId);

        void onPeerSetup(RemoteSupportTask task, long objectId);

        void onSessionOpened(RemoteSupportTask task, long objectId);

        void onSessionClosed(RemoteSupportTask task, long objectId);

        void onSessionClosedSuccessfully(RemoteSupportTask task, long objectId);

        void onFailed(RemoteSupportTask task);

        void onAborted(RemoteSupportTask task);

        void onFatalErrorOccured(RemoteSupportTask task);

        void onStopped(RemoteSupportTask task);
    }

    private static final String TAG = "RemoteSupportTask";

    private static final int RESULT_SUCCEEDED = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_ABORTED = 2;
    private static final int RESULT_FATAL_ERROR_OCCURED = 3;

    private final Config mConfig;
    private final OperatorEndPoint mEndPoint;
    private final String mRootPem;
    private final ICallback mCallback;

    private ProxyProperties mProxyProperties;
    private String mProxyUrl = "";

    /**
     * Handle of the current native object. It is 0 until a construct succeeds, and it keeps the
     * last handle after destruct.
     */
    private long mObjectId = 0;
    /**
     * Counts connection attempts since the last opened session, starting at 1.
     */
    private int mTries = 1;
    /**
     * Set when an abort ends runOnce, so doTask reports the returned status as aborted rather than
     * fatal.
     */
    private boolean mAborted = false;
    private boolean mHasClosed = false;

    public RemoteSupportTask(Config config, OperatorEndPoint endPoint,
                             String rootPem, ProxyProperties proxyProps, ICallback callback) {
        super(config);

        if (endPoint == null) {
            throw new IllegalArgumentException("endPoint is null.");
        } else if (rootPem == null) {
            throw new IllegalArgumentException("rootPem is null.");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        mConfig = config;
        mEndPoint = endPoint;
        mRootPem = rootPem;
        mProxyProperties = proxyProps;
        mCallback = callback;
    }

    public long getObjectId() {
        return mObjectId;
    }

    @Override
    public void run() {
        // Looper.prepare throws if the thread already has a Looper, so each run needs a thread
        // without one.
        Looper.prepare();

        mCallback.onStarted(this);

        // onStopped follows every path into this try, including the early abort return and the
        // InternalError for an unknown result.
        try {

            // Initial delay; it also blocks for as long as the task is paused.
            if (waitForAbort(mConfig.getWaitMsForAbort())) {
                Log.v(TAG, "canceled by user while waiting abort or pause.");
                mCallback.onAborted(this);
                return;
            }

            // Built once per run, so every reconnection reuses the same proxy address.
            mProxyUrl = createProxyUrlString();
            int result = doTask();

            switch (result) {
                case RESULT_SUCCEEDED:
                    Log.v(TAG, "connection disconnected successfully.");
                    mCallback.onSessionClosedSuccessfully(this, mObjectId);
                    break;
                case RESULT_FAILED:
                    Log.w(TAG, "retry failed.");
                    mCallback.onFailed(this);
                    break;
                case RESULT_ABORTED:
                    Log.d(TAG, "auto retry canceld by user.");
                    mCallback.onAborted(this);
                    break;
                case RESULT_FATAL_ERROR_OCCURED:
                    mCallback.onFatalErrorOccured(this);
                    break;
                default:
                    throw new InternalError(String.format("unexpected value returned(%d)", result));
            }

        } finally {
            mCallback.onStopped(this);
        }

    }

    public boolean hasClosed() {
        return mHasClosed;
    }

    public boolean close() {
        return close(mObjectId);
    }

    /**
     * Example with retryCount 2 and a retryable status each time: tries 1 and 2 fail, mTries
     * becomes 3, and RESULT_FAILED is returned. Because runOnce resets mTries when a session
     * opens, the limit counts only failures since the last open session.
     */
    private int doTask() {
        mTries = 1;
        while (shouldContinueTask(mTries)) {
            mCallback.onConnecting(this, mTries);

            int status = runOnce();
            // status 811 ends the session normally
            if (status == OruStatus.FULL_DUPLEX_OK) {
                return RESULT_SUCCEEDED;
            }

            // A failed construct yields status 0, which goes through shouldRetry like any other
            // status.
            if (OruStatus.shouldRetry(status)) {
                mCallback.onDisconnected(this, mTries);
                if (waitForAbort(mConfig.getRetryIntervalMs())) {
                    return RESULT_ABORTED;
                }
                ++mTries;
                continue;
            }

            // A non-retryable status counts as aborted after an abort; otherwise it is fatal.
            if (mAborted) {
                return RESULT_ABORTED;
            }

            return RESULT_FATAL_ERROR_OCCURED;
        }

        return RESULT_FAILED;
    }

    private int runOnce() {
        String url = String.format(Locale.US, "orcprs://%s:%d/",
                mEndPoint.getAddress(), mEndPoint.getPortNumber());

        long objectId = 0;
        // The proxied constructor is used only when proxy settings exist and they say this URL
        // should pass through the proxy.
        if (mProxyProperties != null && mProxyProperties.shouldPassProxy(url)) {
            objectId = NativeRemoteTask.constructWithProxy(url, mEndPoint.getUsesRelay(),
                    mEndPoint.getSessionId(), mRootPem, mProxyUrl);
        } else {
            objectId = NativeRemoteTask.construct(url, mEndPoint.getUsesRelay(),
                    mEndPoint.getSessionId(), mRootPem);
        }

        if (objectId == 0) {
            Log.e(TAG, "NativeRemoteTask.construct() failed.");
            return 0;
        }

        mObjectId = objectId;

        int status = 0;
        try {
            mCallback.onPeerSetup(this, objectId);

            while (true) {
                int stepResult = NativeRemoteTask.progress(objectId);

                // prevStatus holds the status before this step (0 on the first), so changes are
                // detected step by step.
                int prevStatus = status;
                status = NativeRemoteTask.getStatus(objectId);
                // A nonzero step result ends the session. The closed callback fires only if the
                // session had reached FULL_DUPLEX_OK or ended in FULL_DUPLEX_NG.
                if (stepResult != 0) {
                    if (sessionClosed(prevStatus, status)) {
                        mCallback.onSessionClosed(this, objectId);
                    }
                    break;
                }

                if (sessionOpend(prevStatus, status)) {
                    mTries = 1;
                    mCallback.onSessionOpened(this, objectId);
                }

                // Polls for abort with a 1 ms wait, which also holds the loop while paused. On
                // abort, the native session is closed, and the finally block then destroys it.
                if (waitForAbort(1)) {
                    mAborted = true;
                    close();
                    break;
                } else {
                    mCallback.onIdle(this, objectId);
                }

            }
        } finally {
            // Runs on every exit from the loop, including exceptions thrown from callbacks.
            NativeRemoteTask.destruct(objectId);
        }
        Log.v(TAG, String.format("remote task done. last status = %d", status));

        return status;
    }

    private String createProxyUrlString() {
        if (mProxyProperties == null || !mProxyProperties.isEnabled()) {
            return null;
        }

        String host = resolveHostName(mProxyProperties.host);
        if (mProxyProperties.hasCredential()) {
            return String.format(Locale.US, "proxy://%s:%s@%s:%d/",
                    mProxyProperties.userName, mProxyProperties.password, host, mProxyProperties.port);
        } else {
            return String.format(Locale.US, "proxy://%s:%d/",
                    host, mProxyProperties.port);
        }
    }

    /**
     * Falls back to the unresolved name when the lookup fails, so the URL is still built.
     */
    private String resolveHostName(String hostToResolve) {
        try {
            String address = InetAddress.getByName(hostToResolve).getHostAddress();
            Log.d(TAG, String.format("IP address of %s is %s", hostToResolve, address));

            return address;
        } catch (UnknownHostException e) {
            Log.e(TAG, e.toString());
            return hostToResolve;
        }
    }

    private boolean close(long objectId) {
        // Set before the native call, so hasClosed reports true even when the close fails.
        mHasClosed = true;

        int result = NativeRemoteTask.close(objectId);
        if (result != 0) {
            Log.e(TAG, String.format("NativeRemoteTask.close() failed(%d).", result));
            return false;
        }

        return true;
    }

    private boolean sessionClosed(int prevStatue, int currentStatus) {
        return prevStatue == OruStatus.FULL_DUPLEX_OK
                || currentStatus == OruStatus.FULL_DUPLEX_NG;
    }

    /**
     * True only on the change into FULL_DUPLEX, so a session that stays open does not repeat
     * onSessionOpened.
     */
    private boolean sessionOpend(int prevStatue, int currentStatus) {
        return prevStatue != currentStatus
                && currentStatus == OruStatus.FULL_DUPLEX;
    }
}
