package jp.co.telvezo.oda.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * バインダー越しのフレームバッファ (AIDL の出力を Java のまま保持)。info は out 引数。
 */
public interface IRemoteFrameBuffer extends IInterface {
    int close() throws RemoteException;

    int setScale(double scale) throws RemoteException;

    int getMonitorInfo(int id, RemoteFrameBufferInfo info) throws RemoteException;

    int start(int id, RemoteFrameBufferInfo info) throws RemoteException;

    int stop() throws RemoteException;

    int update() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteFrameBuffer {
        private static final String DESCRIPTOR = "jp.co.telvezo.oda.remote.IRemoteFrameBuffer";
        static final int TRANSACTION_close = 1;
        static final int TRANSACTION_setScale = 2;
        static final int TRANSACTION_getMonitorInfo = 3;
        static final int TRANSACTION_start = 4;
        static final int TRANSACTION_stop = 5;
        static final int TRANSACTION_update = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteFrameBuffer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteFrameBuffer) {
                return (IRemoteFrameBuffer) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_close || code > TRANSACTION_update) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            RemoteFrameBufferInfo info = null;
            int _result;
            switch (code) {
                case TRANSACTION_close:
                    _result = close();
                    break;
                case TRANSACTION_setScale:
                    _result = setScale(data.readDouble());
                    break;
                case TRANSACTION_getMonitorInfo:
                    _result = getMonitorInfo(data.readInt(), info = new RemoteFrameBufferInfo());
                    break;
                case TRANSACTION_start:
                    _result = start(data.readInt(), info = new RemoteFrameBufferInfo());
                    break;
                case TRANSACTION_stop:
                    _result = stop();
                    break;
                default:
                    _result = update();
                    break;
            }
            reply.writeNoException();
            reply.writeInt(_result);
            if (info != null) {
                reply.writeInt(1);
                info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            return true;
        }

        private static class Proxy implements IRemoteFrameBuffer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int close() throws RemoteException {
                return transact(TRANSACTION_close, obtain(), null);
            }

            public int setScale(double scale) throws RemoteException {
                Parcel _data = obtain();
                _data.writeDouble(scale);
                return transact(TRANSACTION_setScale, _data, null);
            }

            public int getMonitorInfo(int id, RemoteFrameBufferInfo info) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(id);
                return transact(TRANSACTION_getMonitorInfo, _data, info);
            }

            public int start(int id, RemoteFrameBufferInfo info) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(id);
                return transact(TRANSACTION_start, _data, info);
            }

            public int stop() throws RemoteException {
                return transact(TRANSACTION_stop, obtain(), null);
            }

            public int update() throws RemoteException {
                return transact(TRANSACTION_update, obtain(), null);
            }

            private static Parcel obtain() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            private int transact(int code, Parcel _data, RemoteFrameBufferInfo info) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (info != null && _reply.readInt() != 0) {
                        info.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
