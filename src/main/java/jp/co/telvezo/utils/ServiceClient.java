/*
 * Binds to one service described by an Intent and tracks the connection, so other threads can
 * query it or wait for it. bindService and startService both bind with BIND_AUTO_CREATE;
 * startService also starts the service once the binding connects, as a foreground service from API
 * 26. All state is guarded by mServiceLock. The ServiceConnection callbacks update that state and
 * notify waiters, which waitForServiceStarted relies on. unbindService and stopService release a
 * binding and reset the state so a new bind can begin.
 */
package jp.co.telvezo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/** <p>ServiceConnectionを非同期的に使用するためのクラスです。
 *
 * バインド後にサービスを開始するかどうかを選択することが可能です。
 *
 */
public class ServiceClient {
    private static final String TAG = "ServiceClient";

    public interface ICallback {
        void onServiceConnected(IBinder service);

        void onServiceDisconnected();
    }

    /**
     * Monitor for every state field below and for the wait/notify handshake between the connection
     * callbacks and waitForServiceStarted.
     */
    private final Object mServiceLock = new Object();
    private final Context mContext;
    private final Intent mServiceIntent;
    private final ICallback mCallback;
    private IBinder mService = null;
    /**
     * Set on each bind request; read when the connection arrives to decide whether to also start
     * the service.
     */
    private boolean mStartServiceAfterBinded = false;
    /**
     * True from a successful bind request until a connection callback arrives or the client
     * unbinds; while true, a second bind is refused.
     */
    private boolean mStartingService = false;
    /**
     * Set when the system reports the service gone while still bound, so unbindServiceImpl still
     * releases the binding in that state.
     */
    private boolean mServiceDisconnected = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            synchronized (mServiceLock) {
                // Starting only after the binding exists means the started service is the one
                // already bound.
                if (mStartServiceAfterBinded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // API26は Android OS 8.0
                        mContext.startForegroundService(mServiceIntent);
                    } else {
                        mContext.startService(mServiceIntent);
                    }
                }
                mService = binder;
                mStartingService = false;
                if (mCallback != null) {
                    // The callback runs while mServiceLock is held, so other threads calling this
                    // client's synchronized methods wait until it returns.
                    mCallback.onServiceConnected(binder);
                }
                // Wakes threads blocked in waitForServiceStarted after the binder has been stored.
                mServiceLock.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            synchronized (mServiceLock) {
                mService = null;
                mStartingService = false;
                mServiceDisconnected = true;
                if (mCallback != null) {
                    mCallback.onServiceDisconnected();
                }
                // Wakes waiters too; they see mService as null and report failure.
                mServiceLock.notifyAll();
            }
        }
    };

    /** <p>コンストラクタです。<p>
     *
     * @param context Context for binding or starting a service
     * @param serviceClass Service class
     * @param callback Service connection callback
     */
    public ServiceClient(Context context, Class<?> serviceClass, ICallback callback) {
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (serviceClass == null) {
            throw new NullPointerException("serviceClass must be not null.");
        }
        mContext = context;
        // Explicit intent built from the context's package and the given class.
        mServiceIntent = new Intent(context, serviceClass);
        mCallback = callback;
    }

    public ServiceClient(Context context, Class<?> serviceClass) {
        this(context, serviceClass, null);
    }

    /** <p>コンストラクタです。<p>
     *
     * @param context Context for binding or starting a service
     * @param callback Service connection callback
     * @param packageName Target package name
     * @param serviceClassName Target service class name
     */
    public ServiceClient(Context context, ICallback callback, String packageName, String serviceClassName) {
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (packageName == null) {
            throw new NullPointerException("packageName must be not null.");
        }
        if (serviceClassName == null) {
            throw new NullPointerException("serviceClassName must be not null.");
        }
        mContext = context;
        mServiceIntent = new Intent();
        // Explicit intent naming a component by package and class name, so the service class need
        // not be on this classpath.
        mServiceIntent.setClassName(packageName, serviceClassName);
        mCallback = callback;
    }

    public ServiceClient(Context context, String packageName, String serviceClassName) {
        this(context, null, packageName, serviceClassName);
    }

    public Intent getServiceIntent() {
        return mServiceIntent;
    }

    public IBinder getService() {
        return mService;
    }

    public boolean bindService() {
        return bindServiceImpl(false);
    }

    /**
     * Binds first; the actual start happens in onServiceConnected.
     */
    public boolean startService() {
        return bindServiceImpl(true);
    }

    public boolean unbindService() {
        return unbindServiceImpl(false);
    }

    /**
     * Unbinds, then calls stopService with the same intent.
     */
    public boolean stopService() {
        return unbindServiceImpl(true);
    }

    /** <p>Waiting for connection with target service.</p>
     *
     * @return <p>true:接続済み</p><p>false:接続失敗</p>
     */
    public boolean waitForServiceStarted() {
        synchronized (mServiceLock) {
            // Already connected, so there is no need to wait.
            if (mService != null) {
                return true;
            }
            // No bind is pending, so no callback will arrive to notify a waiter.
            if (!mStartingService) {
                return false;
            }
            try {
                // Waits for one notify from either connection callback; the non-null check tells
                // which one arrived.
                mServiceLock.wait();
                return mService != null;
            } catch (InterruptedException e) {
                Log.e(TAG, "wait() failed.", e);
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public boolean isServiceConnected() {
        synchronized (mServiceLock) {
            return mService != null;
        }
    }

    public boolean isServiceDisconnected() {
        synchronized (mServiceLock) {
            return mServiceDisconnected;
        }
    }

    private boolean bindServiceImpl(boolean startServiceAfterBinded) {
        synchronized (mServiceLock) {
            // A bind already pending is not repeated; the caller gets false.
            if (mStartingService) {
                return false;
            }

            mStartServiceAfterBinded = startServiceAfterBinded;
            // If the system refuses to bind, mStartingService stays false, so waiters return at
            // once and a later bind can be tried.
            if (!mContext.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                return false;
            }
            Log.d(TAG, "bindService...");

            // Set only after a successful bind, so waitForServiceStarted waits only when a
            // callback is expected.
            mStartingService = true;
            mServiceDisconnected = false;
            return true;
        }
    }

    private boolean unbindServiceImpl(boolean stopService) {
        synchronized (mServiceLock) {
            // Nothing bound, pending or disconnected means there is no binding to release.
            if (mService == null && !mStartingService && !mServiceDisconnected) {
                return false;
            }
            mContext.unbindService(mServiceConnection);
            if (stopService) {
                mContext.stopService(mServiceIntent);
            }
            // Clearing state here keeps a later bind from being refused as still pending.
            mService = null;
            mStartingService = false;
            mServiceDisconnected = false;
            return true;
        }
    }
}
