/*
 * Base for a remote control session host. The constructor wraps the instance in a
 * RemoteControlSession binder, and the binder obtains frame buffer, user input and power manager
 * objects through the three create methods, each of which returns a new instance on every call.
 * Subclasses supply the rest of IRemoteControlSessionImpl, such as the caller permission check.
 * getBinder hands out the single binder built at construction.
 */
package jp.co.telvezo.oda.remote.server;

import android.content.Context;
import android.os.IBinder;

import jp.co.telvezo.oda.remote.IRemoteControlSessionImpl;
import jp.co.telvezo.oda.remote.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.IRemotePowerManager;
import jp.co.telvezo.oda.remote.IRemoteUserInput;
import jp.co.telvezo.oda.remote.RemoteControlSession;

public abstract class RemoteControlSessionServer implements
        IRemoteControlSessionImpl {

    private final Context mContext;
    private final IBinder mBinder;

    /**
     * constructor.
     * 
     * @param context
     */
    public RemoteControlSessionServer(final Context context) {
        // A null context is rejected before the binder is built, because the binder and the frame
        // buffer and power manager created later are all given this context.
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }
        mContext = context;
        mBinder = new RemoteControlSession(context, this);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteControlSessionImpl#createFrameBuffer()
     */
    @Override
    public IRemoteFrameBuffer createFrameBuffer() {
        return new RemoteFrameBufferServer(mContext);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteControlSessionImpl#createUserInput()
     */
    @Override
    public IRemoteUserInput createUserInput() {
        return new RemoteUserInputServer();
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteControlSessionImpl#createPowerManager()
     */
    @Override
    public IRemotePowerManager createPowerManager() {
        return new RemotePowerManager(mContext);
    }

    /**
     * get binder of remote control session.
     * 
     * @return binder of remote control session.
     */
    public IBinder getBinder() {
        return mBinder;
    }

}
