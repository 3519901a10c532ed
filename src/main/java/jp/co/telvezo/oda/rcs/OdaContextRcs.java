package jp.co.telvezo.oda.rcs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.telvezo.android.framebuffer.FrameBufferInfo;
import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.remote.IRemoteControlSession;
import jp.co.telvezo.oda.remote.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.IRemotePowerManager;
import jp.co.telvezo.oda.remote.IRemoteUserInput;
import jp.co.telvezo.oda.remote.RemoteFrameBufferInfo;

/**
 * RemoteControlSessionService (このアプリまたは信頼された別アプリのもの) のクライアント。
 * サービスにバインドし、渡されたフレームバッファ・入力・電源を IOdaSession として使います。
 */
public class OdaContextRcs implements IOdaContext {
    private static final String TAG = OdaContextRcs.class.getSimpleName();
    /** RemoteControlSessionService が応える action */
    private static final String ACTION = "jp.co.telvezo.oda.remote.RemoteControlSessionService";
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private final Context mContext;

    public OdaContextRcs(final Context context) {
        mContext = context;
    }

    /**
     * サービスに接続してセッションを作ります。接続はメインスレッドに届くので、メインスレッド以外で呼びます。
     */
    @Override
    public IOdaSession create() {
        final ResolveInfo resolveInfo = resolve();
        if (resolveInfo == null) {
            throw new IllegalStateException("RemoteControlSessionService not found.");
        }
        final Intent intent = new Intent(ACTION).setClassName(
                resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
        final BlockingQueue<IBinder> binders = new ArrayBlockingQueue<IBinder>(1);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.v(TAG, "onServiceDisconnected()");
            }
        };
        boolean connected = false;
        try {
            final IBinder binder = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    ? binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) : null;
            if (binder == null) {
                throw new IllegalStateException("cannot connect to " + intent.getComponent());
            }
            final IRemoteControlSession session = IRemoteControlSession.Stub.asInterface(binder);
            final IOdaSession odaSession = new Session(session.createFrameBuffer(),
                    session.createUserInput(), session.createPowerManager()) {
                @Override
                public void close() {
                    super.close();
                    mContext.unbindService(connection);
                }
            };
            connected = true;
            return odaSession;
        } catch (final InterruptedException | RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            if (!connected) {
                mContext.unbindService(connection);
            }
        }
    }

    /** RemoteControlSessionService が見つかれば使えます。 */
    @Override
    public boolean isAvailable() {
        return resolve() != null;
    }

    /** 信頼できるもの (このアプリと同じ署名のアプリのもの) だけを選びます。 */
    private ResolveInfo resolve() {
        final PackageManager pm = mContext.getPackageManager();
        for (final ResolveInfo info : pm.queryIntentServices(new Intent(ACTION), 0)) {
            if (pm.checkSignatures(mContext.getPackageName(), info.serviceInfo.packageName)
                    == PackageManager.SIGNATURE_MATCH) {
                return info;
            }
        }
        return null;
    }

    /**
     * リモートの部品 (またはこのプロセスのサーバーそのもの) の上の IOdaSession。
     * close() で部品を閉じます。
     */
    public static class Session implements IOdaSession {
        private final IRemoteFrameBuffer mRemoteFrameBuffer;
        private final IRemoteUserInput mRemoteUserInput;
        private final IRemotePowerManager mRemotePowerManager;

        public Session(final IRemoteFrameBuffer frameBuffer, final IRemoteUserInput userInput,
                final IRemotePowerManager powerManager) {
            mRemoteFrameBuffer = frameBuffer;
            mRemoteUserInput = userInput;
            mRemotePowerManager = powerManager;
        }

        @Override
        public IFrameBuffer getFrameBuffer() {
            return mFrameBuffer;
        }

        @Override
        public IUserInput getUserInput() {
            return mUserInput;
        }

        @Override
        public IPowerManager getPowerManager() {
            return mPowerManager;
        }

        @Override
        public void close() {
            try {
                mRemoteFrameBuffer.close();
                mRemoteUserInput.close();
                mRemotePowerManager.close();
            } catch (final RemoteException e) {
                Log.w(TAG, "close() failed.", e);
            }
        }

        /** 失敗 (RemoteException) は -1 */
        private final IFrameBuffer mFrameBuffer = new IFrameBuffer() {
            private final RemoteFrameBufferInfo mInfo = new RemoteFrameBufferInfo();

            /** フレームバッファはセッションが渡した時点でつながっています。 */
            @Override
            public int connect() {
                return 0;
            }

            @Override
            public int setScale(final double scale) {
                try {
                    return mRemoteFrameBuffer.setScale(scale);
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            @Override
            public synchronized int getMonitorInfo(final int id, final FrameBufferInfo info) {
                try {
                    return copy(mRemoteFrameBuffer.getMonitorInfo(id, mInfo), info);
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            @Override
            public synchronized int start(final int id, final FrameBufferInfo info) {
                try {
                    return copy(mRemoteFrameBuffer.start(id, mInfo), info);
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            @Override
            public int stop() {
                try {
                    return mRemoteFrameBuffer.stop();
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            @Override
            public int update() {
                try {
                    return mRemoteFrameBuffer.update();
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            @Override
            public int shutdown() {
                try {
                    return mRemoteFrameBuffer.close();
                } catch (final RemoteException e) {
                    return -1;
                }
            }

            private int copy(final int result, final FrameBufferInfo info) {
                info.copy(mInfo);
                return result;
            }
        };

        /** 失敗 (RemoteException) は false */
        private final IUserInput mUserInput = new IUserInput() {
            @Override
            public boolean injectPointerEvent(final MotionEvent event) {
                try {
                    return mRemoteUserInput.injectPointerEvent(event);
                } catch (final RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean injectKey(final KeyEvent event) {
                try {
                    return mRemoteUserInput.injectKey(event);
                } catch (final RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean injectCtrlAltDel() {
                try {
                    return mRemoteUserInput.injectCtrlAltDel();
                } catch (final RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean injectClipboardText(final String text) {
                try {
                    return mRemoteUserInput.injectClipboardText(text);
                } catch (final RemoteException e) {
                    return false;
                }
            }
        };

        /** 失敗 (RemoteException) は false */
        private final IPowerManager mPowerManager = new IPowerManager() {
            @Override
            public boolean canReboot() {
                try {
                    return mRemotePowerManager.canReboot();
                } catch (final RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean reboot(final String reason) {
                try {
                    return mRemotePowerManager.reboot(reason);
                } catch (final RemoteException e) {
                    return false;
                }
            }
        };
    }
}
