package jp.co.telvezo.oru.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 遠隔サポートサービスのインタフェース (AIDL の出力形式)
 */
public interface IOruService extends IInterface {
	/** @return 0 成功、1 開始済み、2 停止中、-1 エラー */
	int start(String host, int port, boolean usesRelay, String sessionId, int pendingExclusiveFunction, boolean acceptPermanently, List<String> operationLog, String userId) throws RemoteException;

	void stop() throws RemoteException;

	boolean registerCallback(IOruServiceCallback callback) throws RemoteException;

	boolean unregisterCallback(IOruServiceCallback callback) throws RemoteException;

	/** @param permission 0 拒否、1 許可、2 常に許可、3 相手がキャンセル */
	boolean permitRemoteControl(int permission) throws RemoteException;

	boolean permitFileListTransfer(int permission) throws RemoteException;

	boolean permitFileTransfer(boolean isPermitted) throws RemoteException;

	boolean permitFileTransferWithDest(boolean isPermitted) throws RemoteException;

	boolean permitReboot(boolean isPermitted) throws RemoteException;

	boolean isRemoteControlCanceled() throws RemoteException;

	/** @param state 0 開始、1 ミュートON、2 ミュートOFF */
	void setVoipStateFromApp(int state) throws RemoteException;

	public static abstract class Stub extends Binder implements IOruService {
		private static final String DESCRIPTOR = "jp.co.telvezo.oru.service.IOruService";
		static final int TRANSACTION_start = 1;
		static final int TRANSACTION_stop = 2;
		static final int TRANSACTION_registerCallback = 3;
		static final int TRANSACTION_unregisterCallback = 4;
		static final int TRANSACTION_permitRemoteControl = 5;
		static final int TRANSACTION_permitFileListTransfer = 6;
		static final int TRANSACTION_permitFileTransfer = 7;
		static final int TRANSACTION_permitFileTransferWithDest = 8;
		static final int TRANSACTION_permitReboot = 9;
		static final int TRANSACTION_isRemoteControlCanceled = 10;
		static final int TRANSACTION_setVoipStateFromApp = 11;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOruService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IOruService)) {
				return (IOruService) iin;
			}
			return new Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_start || code > TRANSACTION_setVoipStateFromApp) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			Integer result = null;
			switch (code) {
				case TRANSACTION_start:
					result = this.start(data.readString(), data.readInt(), data.readInt() != 0, data.readString(), data.readInt(), data.readInt() != 0, data.createStringArrayList(), data.readString());
					break;
				case TRANSACTION_stop:
					this.stop();
					break;
				case TRANSACTION_registerCallback:
					result = this.registerCallback(IOruServiceCallback.Stub.asInterface(data.readStrongBinder())) ? 1 : 0;
					break;
				case TRANSACTION_unregisterCallback:
					result = this.unregisterCallback(IOruServiceCallback.Stub.asInterface(data.readStrongBinder())) ? 1 : 0;
					break;
				case TRANSACTION_permitRemoteControl:
					result = this.permitRemoteControl(data.readInt()) ? 1 : 0;
					break;
				case TRANSACTION_permitFileListTransfer:
					result = this.permitFileListTransfer(data.readInt()) ? 1 : 0;
					break;
				case TRANSACTION_permitFileTransfer:
					result = this.permitFileTransfer(data.readInt() != 0) ? 1 : 0;
					break;
				case TRANSACTION_permitFileTransferWithDest:
					result = this.permitFileTransferWithDest(data.readInt() != 0) ? 1 : 0;
					break;
				case TRANSACTION_permitReboot:
					result = this.permitReboot(data.readInt() != 0) ? 1 : 0;
					break;
				case TRANSACTION_isRemoteControlCanceled:
					result = this.isRemoteControlCanceled() ? 1 : 0;
					break;
				default:
					this.setVoipStateFromApp(data.readInt());
					break;
			}
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(result);
			}
			return true;
		}

		private static class Proxy implements IOruService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			private static Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** 呼び出して、戻り値 (なければ0) を返します。 */
			private int call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					this.mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.dataAvail() > 0 ? reply.readInt() : 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private boolean callInt(int code, int value) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(value);
				return call(code, data) != 0;
			}

			private boolean callBinder(int code, IOruServiceCallback callback) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return call(code, data) != 0;
			}

			public int start(String host, int port, boolean usesRelay, String sessionId, int pendingExclusiveFunction, boolean acceptPermanently, List<String> operationLog, String userId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(host);
				data.writeInt(port);
				data.writeInt(usesRelay ? 1 : 0);
				data.writeString(sessionId);
				data.writeInt(pendingExclusiveFunction);
				data.writeInt(acceptPermanently ? 1 : 0);
				data.writeStringList(operationLog);
				data.writeString(userId);
				return call(TRANSACTION_start, data);
			}

			public void stop() throws RemoteException {
				call(TRANSACTION_stop, obtain());
			}

			public boolean registerCallback(IOruServiceCallback callback) throws RemoteException {
				return callBinder(TRANSACTION_registerCallback, callback);
			}

			public boolean unregisterCallback(IOruServiceCallback callback) throws RemoteException {
				return callBinder(TRANSACTION_unregisterCallback, callback);
			}

			public boolean permitRemoteControl(int permission) throws RemoteException {
				return callInt(TRANSACTION_permitRemoteControl, permission);
			}

			public boolean permitFileListTransfer(int permission) throws RemoteException {
				return callInt(TRANSACTION_permitFileListTransfer, permission);
			}

			public boolean permitFileTransfer(boolean isPermitted) throws RemoteException {
				return callInt(TRANSACTION_permitFileTransfer, isPermitted ? 1 : 0);
			}

			public boolean permitFileTransferWithDest(boolean isPermitted) throws RemoteException {
				return callInt(TRANSACTION_permitFileTransferWithDest, isPermitted ? 1 : 0);
			}

			public boolean permitReboot(boolean isPermitted) throws RemoteException {
				return callInt(TRANSACTION_permitReboot, isPermitted ? 1 : 0);
			}

			public boolean isRemoteControlCanceled() throws RemoteException {
				return call(TRANSACTION_isRemoteControlCanceled, obtain()) != 0;
			}

			public void setVoipStateFromApp(int state) throws RemoteException {
				callInt(TRANSACTION_setVoipStateFromApp, state);
			}
		}
	}
}
