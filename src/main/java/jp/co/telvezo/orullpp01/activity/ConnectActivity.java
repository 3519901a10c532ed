/*
 * Connection screen that gets screen-capture consent, starts the bound service, and asks it to
 * start a session with the endpoint carried in the launching intent; it then finishes with
 * RESULT_OK once the service reports a connection. onSetupServiceIntent picks the first available
 * capture context and opens the consent screen. onActivityResult stores the returned data in the
 * application and calls onServiceConnected, which starts the service and posts mStartServiceTask
 * one second later. The flags mSetMediaProjectionIntent and mServiceConnected, used under
 * mServiceLock, let the service start at most once, and only after consent. If the service is
 * still stopping, the start is retried from the onStopped callback.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.oda.remote.client.accessibility.OdaContextRemoteAccessibility;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OdaContextMediaProjection;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.oru.service.IOruServiceCallback;
import jp.co.telvezo.oru.service.OruServiceBase;

/**
 * 接続画面
 */
public class ConnectActivity extends ServiceBindedActivity {
    private static final String TAG = "ConnectActivity";

    /**
     * Request code that tells the consent result apart in onActivityResult.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    /**
     * Set when start() reports the service is still stopping; onStopped then starts the session
     * and clears it.
     */
    private boolean mNeedsStartOnStopped = false;
    private boolean mServiceConnected = false;
    private boolean mSetMediaProjectionIntent = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so the layout and the abort button below are still set
        // up.
        if (!CheckTargetDevice.isTargetDevice())
        {
            // 検証済端末でなければ処理を行わない
            finish();
        }

        // The two-argument form also fills the screen ID label.
        setContentView(R.layout.connect, R.string.screen_id_connect);

        // [中断]ボタンの登録
        setAbortButton();
    }

    @Override
    protected void onSetupServiceIntent(final Intent intent) {
        synchronized (mServiceLock) {
            OruApplication application = (OruApplication) getApplication();
            // The contexts are initialised before they are created and searched.
            application.initOdaContexts();

            final IOdaContext odaContext = OdaContextWrappter.findFirstAvailable(application.createOdaContexts());

            // If neither type is found, no consent is requested, mSetMediaProjectionIntent stays
            // false, and onServiceConnected never starts the service.
            if (odaContext instanceof OdaContextMediaProjection) {
                Log.d(TAG, "OdaContextMediaProjection found");

                startCaptureScreenIntent();
            }  else if (odaContext instanceof OdaContextRemoteAccessibility) {
                Log.d(TAG, "OdaContextRemoteAccessibility found");
                startCaptureScreenIntent();
            }
        }
        // The parent's setup runs after the lock is released.
        super.onSetupServiceIntent(intent);
    }

    private void startCaptureScreenIntent() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's answer comes back in onActivityResult with REQUEST_SCREEN_CAPTURE.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            synchronized (mServiceLock) {
                // If consent is refused or the data is null, nothing happens, and the screen waits
                // for the abort button or the back key.
                if (resultCode == RESULT_OK && data != null) {
                    ((OruApplication) getApplication()).setExtraIntent(data);
                    mSetMediaProjectionIntent = true;
                    if (!mServiceConnected) {
                        // Called directly here; it takes mServiceLock again, which works because
                        // Java monitors are reentrant.
                        onServiceConnected();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The pending start task is removed first so it cannot run after the callback is
        // unregistered.
        mHandler.removeCallbacks(mStartServiceTask);
        synchronized (mServiceLock) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Passes true when no connection was reported, and false after mOnConnected has run.
            unbindService(!mIsConnected);
        }

        super.onDestroy();
    }

    @Override
    protected void onConfirmAbortCompleted(boolean aborted) {
        // On OK, this stops the service and finishes; BaseActivity then also calls
        // onConfirmAbortAccepted, which sets the same result.
        if (aborted) {
            mHandler.removeCallbacks(mStartServiceTask);
            synchronized (mServiceLock) {
                try {
                    mService.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            unbindService(true);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onServiceConnected() {
        synchronized (mServiceLock) {
            // Both flags must allow it: consent data is stored and the service has not been
            // started yet. This makes it a one-time step.
            if (mSetMediaProjectionIntent && !mServiceConnected) {
                mServiceConnected = true;
                setupServiceIntentLocked();
                // The stored consent intent is attached before the service starts, so the service
                // receives it in its start intent.
                startServiceOnSDKVersion(mServiceIntent);
                // サービス起動を待ってから開始する
                mHandler.postDelayed(mStartServiceTask, 1000L);
            }
        }
    }

    /**
     * Runs on the main thread through mHandler. The callback is registered before start() so that
     * onConnected and onStopped are not missed; any status other than OK or STOPPING throws
     * InternalError, which is not caught here.
     */
    private final Runnable mStartServiceTask = new Runnable() {
        @Override
        public void run() {
            synchronized (mServiceLock) {
                try {
                    mService.registerCallback(mCallback);

                    final int status = start();

                    switch (status) {
                        case OruServiceBase.START_ERROR_OK:
                            // 開始成功
                            Log.d(TAG, "start ok onServiceConnected.");
                            break;

                        case OruServiceBase.START_ERROR_ALREADY_STARTED:
                            // 開始済み
                            throw new InternalError("service is already stareted.");

                        case OruServiceBase.START_ERROR_STOPPING:
                            // 停止中のため、停止後に開始する
                            Log.d(TAG, "service is stopping. schdule start on stopped.");
                            mNeedsStartOnStopped = true;
                            break;

                        default:
                            throw new InternalError(String.format("start() failed(%d).", status));
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                    throw new InternalError("remote exception occured.");
                }
            }

        }
    };

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, the main
     * thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens InformationActivity, whichever one was chosen.
        startActivity(new Intent(getApplicationContext(), InformationActivity.class));
        return super.onOptionsItemSelected(item);
    }
    private int start() throws RemoteException {
        // Reads the session state from the launching intent on each call and sends the ID from
        // getCurrentUserId.
        final SessionState sessionState = IntentFactory.getSessionState(getIntent());
        final OperatorEndPoint endPoint = sessionState.getEndPoint();
        return mService.start(
                endPoint.getAddress(),
                endPoint.getPortNumber(),
                endPoint.getUsesRelay(),
                endPoint.getSessionId(),
                sessionState.getActiveFunction(),
                sessionState.getAcceptesRemoteControlPermanently(),
                sessionState.getOperationLog(),
                getCurrentUserId());
    }

    private void setupServiceIntentLocked() {
        // The extra is put under the key "extraIntent" only when the application holds one.
        Intent extraIntent = ((OruApplication) getApplication()).getExtraIntent();
        if (extraIntent != null) {
            mServiceIntent.putExtra("extraIntent", extraIntent);
        }
    }

    /**
     * Callbacks arrive through the AIDL stub on binder threads, so anything that touches the UI is
     * posted to mHandler.
     */
    private final IOruServiceCallback mCallback = new IOruServiceCallback.Stub() {
        @Override
        public void onRebootRequested() throws RemoteException {
        }

        @Override
        public void onStopRequested() throws RemoteException {
        }

        @Override
        public void onInterruptRequested() throws RemoteException {
            // ignores this.
        }

        @Override
        public void onFileListTransferPermitted(final int permission)
                throws RemoteException {
        }

        @Override
        public void onFileTransferReceiveRequested(final String[] fileNames)
                throws RemoteException {
        }

        @Override
        public void onFileTransferSendRequestedWithDest(
                final String destDir, final String[] fileNames)
                throws RemoteException {
        }

        @Override
        public void onFileTransferError() throws RemoteException {
        }

        @Override
        public void onConnected() throws RemoteException {
            // Hands off to the main thread, where the activity finishes.
            mHandler.post(mOnConnected);
        }

        @Override
        public void onRebootPermitted(boolean permitted) throws RemoteException {
        }

        @Override
        public void onMediaProjectionStopped() throws RemoteException {
            Log.i(TAG, "onMediaProjectionStopped()");
        }

        @Override
        public void onStopped() throws RemoteException {
            synchronized (mServiceLock) {
                // The flag is cleared before starting, so only one retry is made; a second
                // STOPPING status throws here instead of scheduling again.
                if (mNeedsStartOnStopped) {
                    mNeedsStartOnStopped = false;
                    Log.d(TAG, "start on stopped..");
                    try {
                        //スケジュール済みなので即座にstart
                        final int status = start();
                        switch (status) {
                            case OruServiceBase.START_ERROR_OK:
                                Log.d(TAG, "start ok onStopped.");
                                break;

                            case OruServiceBase.START_ERROR_ALREADY_STARTED:
                                throw new InternalError("service is already stareted.");

                            case OruServiceBase.START_ERROR_STOPPING:
                                throw new InternalError("service is stopping.");

                            default:
                                throw new InternalError(String.format("start() failed(%d).", status));
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, e.toString());
                        throw new InternalError("remote exception occured.");
                    }
                }
            }
        }

        @Override
        public void onRemoteControlRequested(boolean acceptsPermanently)
                throws RemoteException {
        }

        @Override
        public void onRemoteControlPermitted(int permission)
                throws RemoteException {
        }

        @Override
        public void onFileListTransferRequested(boolean nextConfirm)
                throws RemoteException {
        }
    };

    /**
     * Set only by mOnConnected on the main thread and read in onDestroy to choose the unbind
     * argument.
     */
    private boolean mIsConnected = false;
    private final Runnable mOnConnected = new Runnable() {
        @Override
        public void run() {
            mIsConnected = true;
            // Closes any open overflow menu with the local broadcast before finishing with
            // RESULT_OK.
            sendMenuCloseMessage();
            setResult(RESULT_OK);
            finish();
        }
    };
}
