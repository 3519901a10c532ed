package jp.co.telvezo.oda.remote.client.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.lollipop.MediaProjectionFrameBuffer;
import jp.co.telvezo.oda.remote.accessibility.IRemoteControlSession;
import jp.co.telvezo.oda.remote.accessibility.IRemotePowerManager;
import jp.co.telvezo.oda.remote.accessibility.IRemoteUserInput;

/**
 * アクセシビリティサービスのエージェントアプリのクライアント。
 * 入力と電源はエージェントのサービス (packageName/className) から、画面は MediaProjection から得ます。
 */
public class OdaContextRemoteAccessibility implements IOdaContext {
    private static final String TAG = OdaContextRemoteAccessibility.class.getSimpleName();

    private final Context mContext;
    private final Intent mAgentIntent;
    private final MediaProjectionFrameBuffer mFrameBuffer;

    public OdaContextRemoteAccessibility(final Context context, final String packageName,
            final String className, final Intent mediaProjectionIntent, final Handler handler,
            final MediaProjection.Callback callback) {
        mContext = context;
        mAgentIntent = new Intent().setClassName(packageName, className);
        mFrameBuffer = new MediaProjectionFrameBuffer(context, handler, mediaProjectionIntent, callback);
    }

    public static void init() {
        MediaProjectionFrameBuffer.init();
    }

    public static void terminate() {
        MediaProjectionFrameBuffer.terminate();
    }

    /**
     * エージェントにバインドします。入力と電源はエージェントにつながるまで false を返します。
     */
    @Override
    public IOdaSession create() {
        final Agent agent = new Agent();
        if (!mContext.bindService(mAgentIntent, agent, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "bindService() failed: " + mAgentIntent.getComponent());
        }
        return new IOdaSession() {
            @Override
            public IFrameBuffer getFrameBuffer() {
                return mFrameBuffer;
            }

            @Override
            public IUserInput getUserInput() {
                return agent;
            }

            @Override
            public IPowerManager getPowerManager() {
                return agent;
            }

            @Override
            public void close() {
                agent.close();
                mContext.unbindService(agent);
            }
        };
    }

    @Override
    public boolean isAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /** エージェントの入力と電源。つながっていない間と RemoteException では false。 */
    private static class Agent implements ServiceConnection, IUserInput, IPowerManager {
        private volatile IRemoteUserInput mUserInput;
        private volatile IRemotePowerManager mPowerManager;

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.v(TAG, "onServiceConnected(" + name + ")");
            final IRemoteControlSession session = IRemoteControlSession.Stub.asInterface(service);
            try {
                mUserInput = session.createUserInput();
                mPowerManager = session.createPowerManager();
            } catch (final RemoteException | SecurityException e) {
                Log.w(TAG, "the agent refused.", e);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.v(TAG, "onServiceDisconnected(" + name + ")");
            mUserInput = null;
            mPowerManager = null;
        }

        void close() {
            final IRemoteUserInput userInput = mUserInput;
            final IRemotePowerManager powerManager = mPowerManager;
            try {
                if (userInput != null) {
                    userInput.close();
                }
                if (powerManager != null) {
                    powerManager.close();
                }
            } catch (final RemoteException e) {
                Log.w(TAG, "close() failed.", e);
            }
        }

        @Override
        public boolean injectPointerEvent(final MotionEvent event) {
            final IRemoteUserInput userInput = mUserInput;
            try {
                return userInput != null && userInput.injectPointerEvent(event);
            } catch (final RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean injectKey(final KeyEvent event) {
            final IRemoteUserInput userInput = mUserInput;
            try {
                return userInput != null && userInput.injectKey(event);
            } catch (final RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean injectCtrlAltDel() {
            final IRemoteUserInput userInput = mUserInput;
            try {
                return userInput != null && userInput.injectCtrlAltDel();
            } catch (final RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean injectClipboardText(final String text) {
            final IRemoteUserInput userInput = mUserInput;
            try {
                return userInput != null && userInput.injectClipboardText(text);
            } catch (final RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean canReboot() {
            final IRemotePowerManager powerManager = mPowerManager;
            try {
                return powerManager != null && powerManager.canReboot();
            } catch (final RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean reboot(final String reason) {
            final IRemotePowerManager powerManager = mPowerManager;
            try {
                return powerManager != null && powerManager.reboot(reason);
            } catch (final RemoteException e) {
                return false;
            }
        }
    }
}
