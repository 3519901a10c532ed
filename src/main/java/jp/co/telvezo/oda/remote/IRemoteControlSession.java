package jp.co.telvezo.oda.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * RemoteControlSession のバインダーインターフェース: セッションの部品を渡します (AIDL の出力を Java のまま保持)。
 */
public interface IRemoteControlSession extends IInterface {
    IRemoteFrameBuffer createFrameBuffer() throws RemoteException;

    IRemoteUserInput createUserInput() throws RemoteException;

    IRemotePowerManager createPowerManager() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteControlSession {
        private static final String DESCRIPTOR = "jp.co.telvezo.oda.remote.IRemoteControlSession";
        static final int TRANSACTION_createFrameBuffer = 1;
        static final int TRANSACTION_createUserInput = 2;
        static final int TRANSACTION_createPowerManager = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteControlSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteControlSession) {
                return (IRemoteControlSession) iin;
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
            if (code < TRANSACTION_createFrameBuffer || code > TRANSACTION_createPowerManager) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            IInterface _result;
            switch (code) {
                case TRANSACTION_createFrameBuffer:
                    _result = createFrameBuffer();
                    break;
                case TRANSACTION_createUserInput:
                    _result = createUserInput();
                    break;
                default:
                    _result = createPowerManager();
                    break;
            }
            reply.writeNoException();
            reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
            return true;
        }

        private static class Proxy implements IRemoteControlSession {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public IRemoteFrameBuffer createFrameBuffer() throws RemoteException {
                return IRemoteFrameBuffer.Stub.asInterface(transact(TRANSACTION_createFrameBuffer));
            }

            public IRemoteUserInput createUserInput() throws RemoteException {
                return IRemoteUserInput.Stub.asInterface(transact(TRANSACTION_createUserInput));
            }

            public IRemotePowerManager createPowerManager() throws RemoteException {
                return IRemotePowerManager.Stub.asInterface(transact(TRANSACTION_createPowerManager));
            }

            private IBinder transact(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
