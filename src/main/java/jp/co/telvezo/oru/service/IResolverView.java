/*
 * Defines a binder interface through which a client controls a remote resolver view: it can start
 * it with a ResolverViewParam and a callback, then stop, show, hide, resume or unregister it, and
 * each call returns a boolean. Stub is the receiving side. Its onTransact reads each call's
 * arguments from a Parcel by transaction code, calls the subclass's implementation and writes the
 * boolean back as an int. Proxy is the calling side. It writes the same Parcel layout, sends it
 * synchronously and decodes the reply. Default answers false to every call and can be installed
 * with setDefaultImpl as a process-wide fallback for transactions the remote side does not handle.
 */
package jp.co.telvezo.oru.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResolverView extends IInterface {
    boolean hide() throws RemoteException;

    boolean resume() throws RemoteException;

    boolean show() throws RemoteException;

    boolean start(ResolverViewParam param, IResolverViewCallback callback) throws RemoteException;

    boolean stop() throws RemoteException;

    boolean unregister() throws RemoteException;
	/**
	 * Base class for the service side: a subclass implements the six methods, and the Binder
	 * machinery delivers incoming calls to onTransact.
	 */
	public static abstract class Stub extends Binder implements IResolverView {
		private static final String DESCRIPTOR = "jp.co.telvezo.oru.service.IResolverView";
		/**
		 * Codes are matched numerically by both Stub and Proxy, so they follow neither declaration
		 * nor alphabetical order (start is 1). Renumbering one breaks any peer built with the old
		 * numbers.
		 */
		static final int TRANSACTION_hide = 4;
		static final int TRANSACTION_resume = 5;
		static final int TRANSACTION_show = 3;
		static final int TRANSACTION_start = 1;
		static final int TRANSACTION_stop = 2;
		static final int TRANSACTION_unregister = 6;

		/**
		 * One-shot registration kept in Proxy's static field, so it is shared by every proxy in
		 * the process. A second non-null registration throws IllegalStateException. A null
		 * argument returns false and leaves the slot empty, so it can still be set later.
		 */
		public static boolean setDefaultImpl(IResolverView sDefaultImpl) {
			if (Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else if (sDefaultImpl != null) {
				Stub.Proxy.sDefaultImpl = sDefaultImpl;
				return true;
			} else {
				return false;
			}
		}

		public static IResolverView getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}

		/**
		 * Registering the descriptor lets queryLocalInterface in asInterface find this object when
		 * the caller is in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. A same-process Stub is returned directly, so calls skip
		 * parceling. Any other binder, including one in another process, is wrapped in a new
		 * Proxy.
		 */
		public static IResolverView asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IResolverView)) {
				return (IResolverView) iin;
			}
			return new Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Every interface case first checks the interface token written by Proxy, then writes the
		 * no-exception header before the int result, because Proxy reads them in that order.
		 * Unknown codes go to Binder's default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case TRANSACTION_start: {
					data.enforceInterface(DESCRIPTOR);
					// A leading int acts as a presence flag: 0 means no param, and any other value
					// means a ResolverViewParam follows. A null callback binder becomes a null
					// callback. Reading must follow the order Proxy.start writes.
					boolean _result = this.start(data.readInt() != 0 ? ResolverViewParam.CREATOR.createFromParcel(data) : null, IResolverViewCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_stop: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.stop();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_show: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.show();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_hide: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.hide();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_resume: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.resume();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case TRANSACTION_unregister: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.unregister();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IResolverView {
			private IBinder mRemote;
			/**
			 * Written only through Stub.setDefaultImpl.
			 */
			public static IResolverView sDefaultImpl;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public boolean start(ResolverViewParam param, IResolverViewCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 plus the fields when param is present and 0 when it is null,
					// matching the flag check in onTransact.
					if (param != null) {
						_data.writeInt(1);
						param.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);

					// Fall back to the default implementation when the transaction is not handled
					if (!this.mRemote.transact(TRANSACTION_start, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().start(param, callback);
					}

					// Rethrows any exception the remote side recorded before the result is read.
					// On the fallback path above, the reply is never read.
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					// The finally block returns both Parcels to the pool on every exit, including
					// the early return through the default implementation and any thrown
					// RemoteException.
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

			public boolean stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (!this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().stop();
					}

					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

			public boolean show() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (!this.mRemote.transact(TRANSACTION_show, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().show();
					}

					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

			public boolean hide() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (!this.mRemote.transact(TRANSACTION_hide, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().hide();
					}

					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

			public boolean resume() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (!this.mRemote.transact(TRANSACTION_resume, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().resume();
					}

					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

			public boolean unregister() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (!this.mRemote.transact(TRANSACTION_unregister, _data, _reply, 0) && IResolverView.Stub.getDefaultImpl() != null) {
						return IResolverView.Stub.getDefaultImpl().unregister();
					}

					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}
		}
	}

	/**
	 * No-op implementation: every call reports false, and asBinder is null because nothing remote
	 * stands behind it.
	 */
	public static class Default implements IResolverView {
		public Default() {
		}

		public boolean start(ResolverViewParam param, IResolverViewCallback callback) throws RemoteException {
			return false;
		}

		public boolean stop() throws RemoteException {
			return false;
		}

		public boolean show() throws RemoteException {
			return false;
		}

		public boolean hide() throws RemoteException {
			return false;
		}

		public boolean resume() throws RemoteException {
			return false;
		}

		public boolean unregister() throws RemoteException {
			return false;
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
