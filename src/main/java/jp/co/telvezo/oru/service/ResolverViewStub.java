/*
 * Drives a floating resolver view for a remote client through a status machine guarded by one
 * lock: idle, starting, started, shown and stopping. The binder calls (start, stop, show, hide,
 * resume, unregister) change the status and post Runnables to a Handler, which build and run a
 * ResolveTask thread and add or remove the view through FloatingViewManager. Resolve results are
 * sent to the registered IResolverViewCallback at once when the status is started. Otherwise they
 * are kept as one pending Runnable and replayed later by start, when a client re-attaches, or by
 * hide. start must succeed before stop, show, hide or resume can do anything.
 */
package jp.co.telvezo.oru.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.task.CancelTask;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.task.ResolveTask;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ServerConfig;

public class ResolverViewStub extends IResolverView.Stub {

    /**
     * コンストラクター
     *
     * @param manager 浮動ウィンドウの表示構築ライブラリ
     * @param view 浮動ウィンドウのビューインスタンス
     * @param param 浮動ウィンドウの表示パラメータ
     * @param serverConfig サーバー設定
     * @param taskConfig タスク設定
     * @param revokeTaskConfig 取り消しタスク設定
     * @param onResumeTask 浮動ウィンドウが再開状態となった時に実行されるタスク
     */
    public ResolverViewStub(FloatingViewManager manager, IViewImpl view,
            FloatingViewParams param, ServerConfig serverConfig, Config taskConfig,
            Config revokeTaskConfig, Runnable onResumeTask) {
        mManager = manager;
        mViewImpl = view;
        mParams = param;
        mServerConfig = serverConfig;
        mTaskConfig = taskConfig;
        mRevokeTaskConfig = revokeTaskConfig;
        mOnResumeTask = onResumeTask;
        // With no arguments the Handler binds to the Looper of the constructing thread, so the
        // posted start, stop, show and hide tasks all run there in the order they were posted.
        mHandler = new Handler();
    }

    /**
     * 浮動ウィンドウを非表示にする
     */
    public void close() {
        // Only posts the hide task and leaves mStatus as it is.
        mHandler.post(mHideTask);
    }

    /**
     * 予約を取り消し、最大timeoutミリ秒まで完了を待つ
     */
    public void revoke(long timeout) {
        // No stored reservation means start never accepted parameters, so there is no reservation
        // to cancel.
        if (mParam == null || mParam.reserveResult == null) {
            return;
        }
        CancelTask cancelTask = new CancelTask(mServerConfig, mRevokeTaskConfig, mParam.userId,
                mParam.reserveResult.cookie, mViewImpl.getProxyProperties());
        // The cancel runs on its own thread; join waits at most timeout milliseconds, and then
        // revoke returns even if the thread is still running. A timeout of 0 makes join wait with
        // no limit.
        Thread thread = new Thread(cancelTask);
        thread.start();
        try {
            thread.join(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Being interrupted while waiting aborts the cancel request instead of leaving it to
            // finish alone.
            cancelTask.abort();
        }
    }

    /**
     * 浮動ウィンドウの状態を初期状態にリセットし、リセットに成功するとtrueを返す
     *
     * @return true - 成功
     */
    public boolean resetView() {
        View view = mViewImpl.getRootView();
        // Runs on the calling thread, not the Handler. The attach state is read before removal so
        // the view is shown again only if it was on screen.
        boolean isAdded = mManager.viewIsAdded(view);
        mManager.removeView(view);
        boolean result = mViewImpl.resetView();
        if (isAdded) {
            mShowTask.run();
        }
        return result;
    }

    /**
     * インターフェースメソッドIResolverView#start実装
     *
     * @param info パラメータ
     * @return true - 成功, false - 失敗
     * @throws RemoteException IPCエラー
     */
    @Override
    public boolean start(ResolverViewParam info, IResolverViewCallback callback)
            throws RemoteException {
        if (DEBUG) Log.d(TAG, "start");
        if (info == null) {
            throw new IllegalArgumentException("param must be not null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }
        synchronized (mStatusLock) {
            if (mStatus == STATE_IDLE) {
                // STARTING lasts until mStartTask runs on the Handler thread and sets STARTED.
                setStatus(STATE_STARTING);
                mFailedStatus = false;
                mParam = info;
                mCallback = callback;
                // If the post fails, the status goes back to IDLE so that a later start can try
                // again.
                if (mHandler.post(mStartTask) == true) {
                    return true;
                } else {
                    setStatus(STATE_IDLE);
                    return false;
                }
            } else {
                // In any status other than idle, the call counts as a client re-attaching to the
                // same reservation. Cookie, receipt number and HTML content must all match;
                // TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(mParam.reserveResult.cookie, info.reserveResult.cookie)) {
                    if (DEBUG) Log.d(TAG, "cookie is not matched.");
                    return false;
                }
                if (!TextUtils.equals(mParam.reserveResult.receiptNumber, info.reserveResult.receiptNumber)) {
                    if (DEBUG) Log.d(TAG, "receiptNumber is not matched.");
                    return false;
                }
                if (!TextUtils.equals(mParam.reserveResult.htmlContent, info.reserveResult.htmlContent)) {
                    if (DEBUG) Log.d(TAG, "htmlContent is not matched.");
                    return false;
                }
                // Only one callback may be attached; another attach is refused until unregister or
                // stop clears it.
                if (mCallback != null) {
                    if (DEBUG) Log.d(TAG, "mCallback is not null.");
                    return false;
                }
                mCallback = callback;
                // A result that arrived while no callback was attached is replayed here, but only
                // in STARTED; in SHOWN it waits for hide.
                if (mPendingCallback != null && mStatus == STATE_STARTED) {
                    mPendingCallback.run();
                    clearPendingCallback();
                }
                return true;
            }
        }
    }

    /**
     * インターフェースメソッドIResolverView#stop実装
     *
     * @return true - 成功, false - 失敗
     * @throws RemoteException IPCエラー
     */
    @Override
    public boolean stop() throws RemoteException {
        if (DEBUG) Log.d(TAG, "stop");
        synchronized (mStatusLock) {
            // A shown view must be hidden first, because stop is accepted only from STARTED.
            if (mStatus == STATE_STARTED) {
                setStatus(STATE_STOPPING);
                // The callback and any pending result are cleared before the stop task is posted,
                // so no later resolve result reaches the client.
                mCallback = null;
                clearPendingCallback();
                if (mHandler.post(mStopTask) == true) {
                    return true;
                } else {
                    setStatus(STATE_STARTED);
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * インターフェースメソッドIResolverView#show実装
     *
     * @return true - 成功
     * @throws RemoteException IPCエラー
     */
    @Override
    public boolean show() throws RemoteException {
        if (DEBUG) Log.d(TAG, "show");
        synchronized (mStatusLock) {
            // The status becomes SHOWN at once, although the view is added later on the Handler
            // thread. Calling show again while SHOWN returns true and posts nothing.
            if (mStatus == STATE_STARTED) {
                mHandler.post(mShowTask);
                setStatus(STATE_SHOWN);
                return true;
            } else if (mStatus == STATE_SHOWN) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * インターフェースメソッドIResolverView#hide実装
     *
     * @return true - 成功
     * @throws RemoteException IPCエラー
     */
    @Override
    public boolean hide() throws RemoteException {
        if (DEBUG) Log.d(TAG, "hide");
        synchronized (mStatusLock) {
            // Hiding while already STARTED changes nothing and reports success.
            if (mStatus == STATE_STARTED) {
                return true;
            } else if (mStatus == STATE_SHOWN) {
                mHandler.post(mHideTask);
                setStatus(STATE_STARTED);
                // A result held back while the view was shown is delivered now if a callback is
                // attached.
                if (mPendingCallback != null && mCallback != null) {
                    mPendingCallback.run();
                    clearPendingCallback();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /** インターフェースメソッドIResolverView#unregister実装: コールバックを解除する */
    @Override
    public boolean unregister() throws RemoteException {
        if (DEBUG) Log.d(TAG, "unregister");
        synchronized (mStatusLock) {
            // The status stays as it is, so results that arrive afterwards are stored as pending
            // until a client attaches through start.
            mCallback = null;
            return true;
        }
    }

    @Override
     public boolean resume() throws RemoteException {
          Log.v(TAG, "resume() mFailedStatus = true");
          synchronized (mStatusLock) {
              if (mStatus == STATE_STARTED) {
                  return true;
              } else if (mStatus == STATE_SHOWN) {
                  // The flag makes mStartTask blank the receipt number after it builds the new
                  // resolve task.
                  mFailedStatus = true;
                  if (mResolveTask != null) {
                      mResolveTask.abort();
                  }
                  // The current task is aborted, and the posted start task then creates a new
                  // ResolveTask and thread; the hide task runs after it, in post order.
                  mHandler.post(mStartTask);
                  mHandler.post(mHideTask);
                  setStatus(STATE_STARTED);
                  // The resume Runnable runs on the binder thread while mStatusLock is held.
                  invokeOnResume();
                  return true;
              } else {
                  return false;
              }
          }
      }

//------------- 以降、タスク関係の処理 -------------

    private class StopTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                synchronized (mStatusLock) {
                    if (mResolveTask != null) {
                        mResolveTask.abort();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ResolveTask#abort() failed." + e.toString());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mResolveThread = null;
            mResolveTask = null;

            synchronized(mStatusLock) {
                setStatus(STATE_IDLE);
            }
        }
    }

    private final Runnable mStartTask = new Runnable() {

        @Override
        public void run() {
            // Reads mParam on the Handler thread, using the value that start stored just before
            // posting this task.
            mResolveTask = new ResolveTask(mServerConfig, mTaskConfig,
                    mParam.reserveResult.cookie, mParam.userId,
                    mViewImpl.getProxyProperties(), mResolveTaskCallback);
            mResolveThread = new Thread(mResolveTask);
            mResolveThread.start();
            // The receipt number is shown after the resolve thread starts; after a resume,
            // mFailedStatus then replaces it with null.
            setReceiptNumber();
            synchronized(mStatusLock) {
                setStatus(STATE_STARTED);
                if (mFailedStatus) {
                    setReceiptNumberFailed();
                }
            }
        }
    };

    private final Runnable mStopTask = new Runnable() {

        @Override
        public void run() {
            // The view is removed directly here, before the background abort begins.
            mHideTask.run();
            new StopTask().execute("");
        }
    };

    private final Runnable mShowTask = new Runnable() {

        @Override
        public void run() {
            // The view is added with the parameters given to the constructor, and the view is told
            // it is visible afterwards.
            mManager.addView(mViewImpl.getRootView(), mParams);
            mViewImpl.onVisibledChanged(true);
        }
    };

    private final Runnable mHideTask = new Runnable() {

        @Override
        public void run() {
            mManager.removeView(mViewImpl.getRootView());
            mViewImpl.onVisibledChanged(false);
        }
    };

    private void setReceiptNumber() {
        mViewImpl.setReceiptNumber(mParam.reserveResult.receiptNumber);
    }

    private void setReceiptNumberFailed() {
        mViewImpl.setReceiptNumber(null);
    }

//-- Callback

    private final ResolveTask.ICallback mResolveTaskCallback = new ResolveTask.ICallback() {

        @Override
        public void onSucceeded(final OperatorEndPoint endpoint) {
            if (DEBUG) Log.d(TAG, "onSucceeded");

            final Runnable invoke = new Runnable() {
                @Override
                public void run() {
                    invokeOnSucceeded(endpoint);
                }
            };
            synchronized(mStatusLock) {
                if (mCallback != null && mStatus == STATE_STARTED) {
                    clearPendingCallback();
                    invoke.run();
                } else {
                    if (DEBUG) Log.d(TAG, "onSucceeded() pending...");
                    setPendingCallback(invoke);
                }
            }
            invokeOnResume();
        }

        @Override
        public void onFailed() {
            if (DEBUG) Log.d(TAG, "onFailed");
            final Runnable invoke = new Runnable() {
                @Override
                public void run() {
                    invokeOnFailed();
                }
            };
            synchronized(mStatusLock) {
                if (mCallback != null && mStatus == STATE_STARTED) {
                    clearPendingCallback();
                    invoke.run();
                } else {
                    if (DEBUG) Log.d(TAG, "onFailed() pending...");
                    setPendingCallback(invoke);
                }
            }
            invokeOnResume();
        }

        @Override
        public void onRequiredProxyAuthetication() {
            // Proxy events are passed on only when a callback is attached; they are never stored
            // as pending.
            try {
                synchronized(mStatusLock) {
                    if (mCallback != null) {
                        mCallback.onRequiredProxyAuthetication();
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onUnresolvedProxyHost() {
            try {
                synchronized(mStatusLock) {
                    if (mCallback != null) {
                        mCallback.onUnresolvedProxyHost();
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onAborted(OperatorEndPoint endpoint) {
        }
    };

    private void invokeOnSucceeded(OperatorEndPoint endpoint) {
        // Reads mCallback when it runs. Every caller runs it under mStatusLock right after
        // checking that mCallback is set. The endpoint is split into address, port, relay flag and
        // session id for the IPC call.
        try {
            mCallback.onSucceeded(endpoint.getAddress(), endpoint.getPortNumber(),
                    endpoint.getUsesRelay(), endpoint.getSessionId());
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void invokeOnFailed() {
        try {
            mCallback.onFailed();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void invokeOnResume() {
        mOnResumeTask.run();
    }

//-- 内部メソッド

    private void setStatus(int status) {
        // Every caller holds mStatusLock when it calls this.
        if (DEBUG) Log.v(TAG, String.format("status changed: %d -> %d.", mStatus, status));
        mStatus = status;
    }

    private void setPendingCallback(Runnable run) {
        // There is one slot, so a newer result replaces any older one that was never delivered.
        mPendingCallback = run;
    }

    private void clearPendingCallback() {
        mPendingCallback = null;
    }

//--- 定数

    /** ログ用タグ */
    private static final String TAG = ResolverViewStub.class.getSimpleName();

    /** デバッグ有効/無効フラグ */
    private static final boolean DEBUG = true;

    /**
     * The status moves IDLE to STARTING on start, then to STARTED when the start task runs. It
     * moves between STARTED and SHOWN through show, hide and resume, then to STOPPING on stop, and
     * back to IDLE when StopTask finishes.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_SHOWN = 4;

//--- フィールド

    private final FloatingViewManager mManager;
    private final IViewImpl mViewImpl;
    private final FloatingViewParams mParams;
    private final Object mStatusLock = new Object();
    private int mStatus = STATE_IDLE;
    private final Handler mHandler;
    private Thread mResolveThread = null;
    private ResolveTask mResolveTask = null;
    private ResolverViewParam mParam = null;
    private IResolverViewCallback mCallback = null;
    /**
     * Set only by resume and cleared by a fresh start; it tells the start task to clear the
     * receipt number.
     */
    private boolean mFailedStatus = false;
    private final ServerConfig mServerConfig;
    private final Config mTaskConfig;
    private final Config mRevokeTaskConfig;
    private final Runnable mOnResumeTask;

    /**
     * Holds a result that could not be delivered when it arrived.
     */
    private Runnable mPendingCallback = null;

//--- ビューラッピングインターフェース

    public interface IViewImpl {
        /**
         * Supplies the proxy settings used by both the resolve task and the cancel task.
         */
        ProxyProperties getProxyProperties();
        View getRootView();
        boolean resetView();
        boolean setReceiptNumber(String number);
        void onVisibledChanged(boolean isShown);
    }
}
