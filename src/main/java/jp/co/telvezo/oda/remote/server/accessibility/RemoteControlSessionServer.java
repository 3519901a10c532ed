/*
 * Counterpart of the session server for the accessibility remote interfaces. The constructor wraps
 * the instance in that package's RemoteControlSession binder. Each create method returns a new
 * accessibility frame buffer, user input or power manager that receives the stored context. Unlike
 * the other session server, this one also passes the context to user input, which uses it to
 * obtain a LocalBroadcastManager.
 */
package jp.co.telvezo.oda.remote.server.accessibility;

import android.content.Context;
import android.os.IBinder;

import jp.co.telvezo.oda.remote.accessibility.IRemoteControlSessionImpl;
import jp.co.telvezo.oda.remote.accessibility.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.accessibility.IRemotePowerManager;
import jp.co.telvezo.oda.remote.accessibility.IRemoteUserInput;
import jp.co.telvezo.oda.remote.accessibility.RemoteControlSession;

public abstract class RemoteControlSessionServer implements IRemoteControlSessionImpl {
    private final Context mContext;
    private final IBinder mBinder;

    public RemoteControlSessionServer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        mContext = context;
        mBinder = new RemoteControlSession(context, this);
    }

    public IRemoteFrameBuffer createFrameBuffer() {
        return new RemoteFrameBufferServer(mContext);
    }

    public IRemoteUserInput createUserInput() {
        return new RemoteUserInputServer(mContext);
    }

    public IRemotePowerManager createPowerManager() {
        return new RemotePowerManager(mContext);
    }

    public IBinder getBinder() {
        return mBinder;
    }
}
