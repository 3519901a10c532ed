/*
 * Defines the binder callback through which the resolver side reports its outcome to a client. A
 * success carries an address, a port, a relay flag and a session id. Failure, a proxy
 * authentication demand and an unresolved proxy host arrive as argument-free notifications. Stub
 * decodes incoming transactions and calls the receiver's methods. Proxy encodes calls made on a
 * remote callback. Neither side returns a value, but each call still waits for a reply so that
 * exceptions can propagate. Default is an empty receiver that can be installed as the process-wide
 * fallback.
 */
package jp.co.telvezo.oru.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResolverViewCallback extends IInterface {
	void onFailed() throws RemoteException;

	void onRequiredProxyAuthetication() throws RemoteException;

	void onSucceeded(String address, int port, boolean usesRelay, String sessionId) throws RemoteException;

	void onUnresolvedProxyHost() throws RemoteException;

	/**
	 * Receiving side: a client subclasses this and passes it, as a binder, to IResolverView.start.
	 */
	public static abstract class Stub extends Binder implements IResolverViewCallback {
		private static final String DESCRIPTOR = "jp.co.telvezo.oru.service.IResolverViewCallback";
		static final int TRANSACTION_onFailed = 2;
		static final int TRANSACTION_onRequiredProxyAuthetication = 3;
		/**
		 * These numbers are the wire contract shared with Proxy, so they must not change
		 * independently of the other side.
		 */
		static final int TRANSACTION_onSucceeded = 1;
		static final int TRANSACTION_onUnresolvedProxyHost = 4;

		/**
		 * Same one-shot rule as in IResolverView: a second non-null registration throws, and null
		 * returns false without storing anything.
		 */
		public static boolean setDefaultImpl(IResolverViewCallback sDefaultImpl) {
			if (Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else if (sDefaultImpl != null) {
				Stub.Proxy.sDefaultImpl = sDefaultImpl;
				return true;
			} else {
				return false;
			}
		}

		public static IResolverViewCallback getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null, a same-process Stub is used directly, and anything else is wrapped in a
		 * Proxy.
		 */
		public static IResolverViewCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IResolverViewCallback)) {
				return (IResolverViewCallback) iin;
			}
			return new Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * The methods return void, so each case writes only the no-exception header after the
		 * call.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case TRANSACTION_onSucceeded: {
					data.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the reads take address, port,
					// relay flag (non-zero is true) and session id in the order Proxy.onSucceeded
					// writes them.
					this.onSucceeded(data.readString(), data.readInt(), data.readInt() != 0, data.readString());
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_onFailed: {
					data.enforceInterface(DESCRIPTOR);
					this.onFailed();
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_onRequiredProxyAuthetication: {
					data.enforceInterface(DESCRIPTOR);
					this.onRequiredProxyAuthetication();
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_onUnresolvedProxyHost: {
					data.enforceInterface(DESCRIPTOR);
					this.onUnresolvedProxyHost();
					reply.writeNoException();
					return true;
				}

				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Calling side used when the callback lives in another process. Each call blocks on
		 * transact with flags 0 and recycles both Parcels in finally.
		 */
		private static class Proxy implements IResolverViewCallback {
			private IBinder mRemote;
			public static IResolverViewCallback sDefaultImpl;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * The boolean is sent as an int of 1 or 0, because onTransact decodes it with a
			 * non-zero test.
			 */
			public void onSucceeded(String address, int port, boolean usesRelay, String sessionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(address);
					_data.writeInt(port);
					_data.writeInt(usesRelay ? 1 : 0);
					_data.writeString(sessionId);
					// Only when the remote side did not handle the code and a default is
					// registered is the local default called. Otherwise the reply's exception
					// header is read, which rethrows any remote exception.
					if (!this.mRemote.transact(Stub.TRANSACTION_onSucceeded, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onSucceeded(address, port, usesRelay, sessionId);
					} else {
						_reply.readException();
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			public void onFailed() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Same decision as in onSucceeded, with the condition inverted: if the
					// transaction was handled or no default exists, the reply is checked and the
					// method returns, and only otherwise does control fall through to the default.
					if (this.mRemote.transact(TRANSACTION_onFailed, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						return;
					}

					Stub.getDefaultImpl().onFailed();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			public void onRequiredProxyAuthetication() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (this.mRemote.transact(TRANSACTION_onRequiredProxyAuthetication, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						return;
					}

					Stub.getDefaultImpl().onRequiredProxyAuthetication();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			public void onUnresolvedProxyHost() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (this.mRemote.transact(TRANSACTION_onUnresolvedProxyHost, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						return;
					}

					Stub.getDefaultImpl().onUnresolvedProxyHost();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
		}
	}

	/**
	 * Ignores every notification, and asBinder is null.
	 */
	public static class Default implements IResolverViewCallback {
		public Default() {
		}

		public void onSucceeded(String address, int port, boolean usesRelay, String sessionId) throws RemoteException {
		}

		public void onFailed() throws RemoteException {
		}

		public void onRequiredProxyAuthetication() throws RemoteException {
		}

		public void onUnresolvedProxyHost() throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
