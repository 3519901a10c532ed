/*
 * Frame buffer endpoint for the accessibility interfaces that forwards each call to a native
 * object addressed by a handle, obtained from create in the constructor. All public methods are
 * synchronized on the instance. The forwarding methods call checkClosed first and throw
 * IllegalStateException after close. close destroys the native object only on its first call and
 * returns 0, and finalize calls close so that an unclosed instance is still released when it is
 * collected.
 */
package jp.co.telvezo.oda.remote.server.accessibility;

import android.content.Context;
import android.os.RemoteException;

import jp.co.telvezo.oda.remote.accessibility.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.accessibility.RemoteFrameBufferInfo;

public class RemoteFrameBufferServer extends IRemoteFrameBuffer.Stub {
    /**
     * Non-zero handle of the native object. The constructor throws rather than store zero.
     */
    private final long mObjectId;
    private boolean mClosed = false;

    public RemoteFrameBufferServer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        // The native create receives the path of this app's native library directory.
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;

        long objectId = create(nativeLibraryDir);
        if (objectId == 0) {
            throw new RuntimeException("create() failed.");
        }

        mObjectId = objectId;
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    private static native long create(String libraryDir);

    private static native int destroy(long objectId);

    private static native int setScale(long objectId, double scale);

    private static native int getMonitorInfo(long objectId, int id,
            RemoteFrameBufferInfo info);

    private static native int start(long objectId, int id,
            RemoteFrameBufferInfo info);

    private static native int stop(long objectId);

    private static native int update(long objectId);

    public synchronized int close() throws RemoteException {
        // The flag prevents the same handle from being destroyed twice when close is called again
        // or is called from finalize.
        if (!this.mClosed) {
            destroy(this.mObjectId);
        }

        this.mClosed = true;

        return 0;
    }

    public synchronized int setScale(double scale) {
        checkClosed();
        return setScale(this.mObjectId, scale);
    }

    public synchronized int getMonitorInfo(int id, RemoteFrameBufferInfo info)
            throws RemoteException {
        checkClosed();
        return getMonitorInfo(this.mObjectId, id, info);
    }

    public synchronized int start(int id, RemoteFrameBufferInfo info)
            throws RemoteException {
        checkClosed();
        return start(this.mObjectId, id, info);
    }

    public synchronized int stop() throws RemoteException {
        checkClosed();
        return stop(this.mObjectId);
    }

    public synchronized int update() throws RemoteException {
        checkClosed();
        return update(this.mObjectId);
    }

    /**
     * This method is not synchronized itself. It is only called from synchronized methods, so it
     * reads mClosed while holding the instance lock.
     */
    private void checkClosed() {
        if (this.mClosed)
            throw new IllegalStateException("already closed.");
    }

}
