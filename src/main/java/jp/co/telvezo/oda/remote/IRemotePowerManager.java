package jp.co.telvezo.oda.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * バインダー越しの電源操作 (AIDL の出力を Java のまま保持)。
 */
public interface IRemotePowerManager extends IInterface {
    boolean canReboot() throws RemoteException;

    boolean reboot(String reason) throws RemoteException;

    boolean close() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemotePowerManager {
        private static final String DESCRIPTOR = "jp.co.telvezo.oda.remote.IRemotePowerManager";
        static final int TRANSACTION_canReboot = 1;
        static final int TRANSACTION_reboot = 2;
        static final int TRANSACTION_close = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePowerManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemotePowerManager) {
                return (IRemotePowerManager) iin;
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
            if (code < TRANSACTION_canReboot || code > TRANSACTION_close) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean _result;
            switch (code) {
                case TRANSACTION_canReboot:
                    _result = canReboot();
                    break;
                case TRANSACTION_reboot:
                    _result = reboot(data.readString());
                    break;
                default:
                    _result = close();
                    break;
            }
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IRemotePowerManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public boolean canReboot() throws RemoteException {
                return transact(TRANSACTION_canReboot, null);
            }

            public boolean reboot(String reason) throws RemoteException {
                return transact(TRANSACTION_reboot, reason);
            }

            public boolean close() throws RemoteException {
                return transact(TRANSACTION_close, null);
            }

            private boolean transact(int code, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_reboot) {
                        _data.writeString(reason);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
