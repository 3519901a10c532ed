/*
 * Binder-side frame buffer that forwards each call to a native object identified by a handle. The
 * constructor creates the native object from the app's native library directory and keeps the
 * returned handle. Every public method is synchronized on this instance, so calls are serialized,
 * and all of them except close first check that close has not run. close releases the native
 * object once and marks the instance closed. finalize calls close, so an instance dropped without
 * closing still releases its native object.
 */
package jp.co.telvezo.oda.remote.server;

import android.content.Context;
import android.os.RemoteException;

import jp.co.telvezo.oda.remote.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.RemoteFrameBufferInfo;

public class RemoteFrameBufferServer extends IRemoteFrameBuffer.Stub {

    /**
     * Handle returned by the native create. Zero means creation failed, so a constructed instance
     * always holds a non-zero value.
     */
    private final long mObjectId;
    /**
     * Set by close. Once it is true, every forwarding method throws IllegalStateException and
     * destroy is not called again.
     */
    private boolean mClosed = false;

    public RemoteFrameBufferServer(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        // The native side receives the directory that holds this app's extracted native libraries.
        final String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;

        final long objectId = create(nativeLibraryDir);
        if (objectId == 0) {
            throw new RuntimeException("create() failed.");
        }

        mObjectId = objectId;
    }

    @Override
    public synchronized int close() throws RemoteException {
        if (!mClosed) {
            // The return value of destroy is ignored, and close reports 0 whether or not anything
            // was destroyed.
            destroy(mObjectId);
        }
        mClosed = true;

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteFrameBuffer#setScale(double)
     */
    @Override
    public synchronized int setScale(final double scale) {
        checkClosed();
        return setScale(mObjectId, scale);
    }

    /**
     * Runs close during garbage collection. This does nothing if close was already called.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.telvezo.oda.remote.IRemoteFrameBuffer#getMonitorInfo(int, RemoteFrameBufferInfo
     * )
     */
    @Override
    public synchronized int getMonitorInfo(int id, final RemoteFrameBufferInfo info) throws RemoteException {
        checkClosed();
        return getMonitorInfo(mObjectId, id, info);
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.telvezo.oda.remote.IRemoteFrameBuffer#start(int, RemoteFrameBufferInfo
     * )
     */
    @Override
    public synchronized int start(int id, final RemoteFrameBufferInfo info) throws RemoteException {
        checkClosed();
        return start(mObjectId, id, info);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteFrameBuffer#stop()
     */
    @Override
    public synchronized int stop() throws RemoteException {
        checkClosed();
        return stop(mObjectId);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteFrameBuffer#update()
     */
    @Override
    public synchronized int update() throws RemoteException {
        checkClosed();
        return update(mObjectId);
    }

    private void checkClosed() {
        if (mClosed) {
            throw new IllegalStateException("already closed.");
        }
    }

    private static native long create(String libraryDir);

    private static native int destroy(long objectId);

    private static native int setScale(long objectId, double scale);

    private static native int getMonitorInfo(long objectId,int displayId, RemoteFrameBufferInfo info);

    private static native int start(long objectId, int id, RemoteFrameBufferInfo info);

    private static native int stop(long objectId);

    private static native int update(long objectId);

}
