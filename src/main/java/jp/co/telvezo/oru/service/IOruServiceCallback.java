package jp.co.telvezo.oru.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 遠隔サポートサービスからのコールバック (AIDL の出力形式)
 */
public interface IOruServiceCallback extends IInterface {
	void onConnected() throws RemoteException;

	void onStopRequested() throws RemoteException;

	void onStopped() throws RemoteException;

	void onInterruptRequested() throws RemoteException;

	void onRemoteControlRequested(boolean acceptsPermanently) throws RemoteException;

	void onRemoteControlPermitted(int permission) throws RemoteException;

	void onFileListTransferRequested(boolean nextConfirm) throws RemoteException;

	void onFileListTransferPermitted(int permission) throws RemoteException;

	void onFileTransferReceiveRequested(String[] fileNames) throws RemoteException;

	void onFileTransferSendRequestedWithDest(String destDir, String[] fileNames) throws RemoteException;

	void onFileTransferError() throws RemoteException;

	void onRebootRequested() throws RemoteException;

	void onRebootPermitted(boolean permitted) throws RemoteException;

	void onMediaProjectionStopped() throws RemoteException;

	public static abstract class Stub extends Binder implements IOruServiceCallback {
		private static final String DESCRIPTOR = "jp.co.telvezo.oru.service.IOruServiceCallback";
		static final int TRANSACTION_onConnected = 1;
		static final int TRANSACTION_onStopRequested = 2;
		static final int TRANSACTION_onStopped = 3;
		static final int TRANSACTION_onInterruptRequested = 4;
		static final int TRANSACTION_onRemoteControlRequested = 5;
		static final int TRANSACTION_onRemoteControlPermitted = 6;
		static final int TRANSACTION_onFileListTransferRequested = 7;
		static final int TRANSACTION_onFileListTransferPermitted = 8;
		static final int TRANSACTION_onFileTransferReceiveRequested = 9;
		static final int TRANSACTION_onFileTransferSendRequestedWithDest = 10;
		static final int TRANSACTION_onFileTransferError = 11;
		static final int TRANSACTION_onRebootRequested = 12;
		static final int TRANSACTION_onRebootPermitted = 13;
		static final int TRANSACTION_onMediaProjectionStopped = 14;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOruServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IOruServiceCallback)) {
				return (IOruServiceCallback) iin;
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
			if (code < TRANSACTION_onConnected || code > TRANSACTION_onMediaProjectionStopped) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case TRANSACTION_onConnected:
					this.onConnected();
					break;
				case TRANSACTION_onStopRequested:
					this.onStopRequested();
					break;
				case TRANSACTION_onStopped:
					this.onStopped();
					break;
				case TRANSACTION_onInterruptRequested:
					this.onInterruptRequested();
					break;
				case TRANSACTION_onRemoteControlRequested:
					this.onRemoteControlRequested(data.readInt() != 0);
					break;
				case TRANSACTION_onRemoteControlPermitted:
					this.onRemoteControlPermitted(data.readInt());
					break;
				case TRANSACTION_onFileListTransferRequested:
					this.onFileListTransferRequested(data.readInt() != 0);
					break;
				case TRANSACTION_onFileListTransferPermitted:
					this.onFileListTransferPermitted(data.readInt());
					break;
				case TRANSACTION_onFileTransferReceiveRequested:
					this.onFileTransferReceiveRequested(data.createStringArray());
					break;
				case TRANSACTION_onFileTransferSendRequestedWithDest:
					this.onFileTransferSendRequestedWithDest(data.readString(), data.createStringArray());
					break;
				case TRANSACTION_onFileTransferError:
					this.onFileTransferError();
					break;
				case TRANSACTION_onRebootRequested:
					this.onRebootRequested();
					break;
				case TRANSACTION_onRebootPermitted:
					this.onRebootPermitted(data.readInt() != 0);
					break;
				default:
					this.onMediaProjectionStopped();
					break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IOruServiceCallback {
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

			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					this.mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private void callInt(int code, int value) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(value);
				call(code, data);
			}

			public void onConnected() throws RemoteException {
				call(TRANSACTION_onConnected, obtain());
			}

			public void onStopRequested() throws RemoteException {
				call(TRANSACTION_onStopRequested, obtain());
			}

			public void onStopped() throws RemoteException {
				call(TRANSACTION_onStopped, obtain());
			}

			public void onInterruptRequested() throws RemoteException {
				call(TRANSACTION_onInterruptRequested, obtain());
			}

			public void onRemoteControlRequested(boolean acceptsPermanently) throws RemoteException {
				callInt(TRANSACTION_onRemoteControlRequested, acceptsPermanently ? 1 : 0);
			}

			public void onRemoteControlPermitted(int permission) throws RemoteException {
				callInt(TRANSACTION_onRemoteControlPermitted, permission);
			}

			public void onFileListTransferRequested(boolean nextConfirm) throws RemoteException {
				callInt(TRANSACTION_onFileListTransferRequested, nextConfirm ? 1 : 0);
			}

			public void onFileListTransferPermitted(int permission) throws RemoteException {
				callInt(TRANSACTION_onFileListTransferPermitted, permission);
			}

			public void onFileTransferReceiveRequested(String[] fileNames) throws RemoteException {
				Parcel data = obtain();
				data.writeStringArray(fileNames);
				call(TRANSACTION_onFileTransferReceiveRequested, data);
			}

			public void onFileTransferSendRequestedWithDest(String destDir, String[] fileNames) throws RemoteException {
				Parcel data = obtain();
				data.writeString(destDir);
				data.writeStringArray(fileNames);
				call(TRANSACTION_onFileTransferSendRequestedWithDest, data);
			}

			public void onFileTransferError() throws RemoteException {
				call(TRANSACTION_onFileTransferError, obtain());
			}

			public void onRebootRequested() throws RemoteException {
				call(TRANSACTION_onRebootRequested, obtain());
			}

			public void onRebootPermitted(boolean permitted) throws RemoteException {
				callInt(TRANSACTION_onRebootPermitted, permitted ? 1 : 0);
			}

			public void onMediaProjectionStopped() throws RemoteException {
				call(TRANSACTION_onMediaProjectionStopped, obtain());
			}
		}
	}
}
