package jp.co.telvezo.oda.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * バインダー越しの入力注入 (AIDL の出力を Java のまま保持)。
 */
public interface IRemoteUserInput extends IInterface {
    boolean injectPointerEvent(MotionEvent event) throws RemoteException;

    boolean injectKey(KeyEvent event) throws RemoteException;

    boolean injectCtrlAltDel() throws RemoteException;

    boolean injectClipboardText(String text) throws RemoteException;

    boolean close() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteUserInput {
        private static final String DESCRIPTOR = "jp.co.telvezo.oda.remote.IRemoteUserInput";
        static final int TRANSACTION_injectPointerEvent = 1;
        static final int TRANSACTION_injectKey = 2;
        static final int TRANSACTION_injectCtrlAltDel = 3;
        static final int TRANSACTION_injectClipboardText = 4;
        static final int TRANSACTION_close = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteUserInput asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteUserInput) {
                return (IRemoteUserInput) iin;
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
            if (code < TRANSACTION_injectPointerEvent || code > TRANSACTION_close) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean _result;
            switch (code) {
                case TRANSACTION_injectPointerEvent:
                    _result = injectPointerEvent(data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_injectKey:
                    _result = injectKey(data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_injectCtrlAltDel:
                    _result = injectCtrlAltDel();
                    break;
                case TRANSACTION_injectClipboardText:
                    _result = injectClipboardText(data.readString());
                    break;
                default:
                    _result = close();
                    break;
            }
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IRemoteUserInput {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public boolean injectPointerEvent(MotionEvent event) throws RemoteException {
                return transact(TRANSACTION_injectPointerEvent, obtain(event));
            }

            public boolean injectKey(KeyEvent event) throws RemoteException {
                return transact(TRANSACTION_injectKey, obtain(event));
            }

            public boolean injectCtrlAltDel() throws RemoteException {
                return transact(TRANSACTION_injectCtrlAltDel, obtain());
            }

            public boolean injectClipboardText(String text) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(text);
                return transact(TRANSACTION_injectClipboardText, _data);
            }

            public boolean close() throws RemoteException {
                return transact(TRANSACTION_close, obtain());
            }

            private static Parcel obtain() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            private static Parcel obtain(Parcelable event) {
                Parcel _data = obtain();
                _data.writeInt(event != null ? 1 : 0);
                if (event != null) {
                    event.writeToParcel(_data, 0);
                }
                return _data;
            }

            private boolean transact(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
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
