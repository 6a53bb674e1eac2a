/*
 * Defines a two-call Binder contract, startWork and stopWork, for calling a service across
 * processes. The service side extends Stub and implements both calls. A client passes the IBinder
 * it receives to asInterface, which returns the local object when the binder lives in the same
 * process and otherwise wraps it in Proxy. Proxy writes the interface token and a transaction code
 * into a Parcel, and Stub.onTransact checks the token and dispatches by code, so both sides must
 * agree on the descriptor and the codes.
 */
package obbetra.filexpert;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SlaveInterface extends IInterface {

	void startWork() throws RemoteException;

	void stopWork() throws RemoteException;

	/**
	 * Service side: subclasses implement startWork and stopWork, while Proxy is the caller side.
	 */
	abstract class Stub extends Binder implements SlaveInterface {

		/**
		 * Interface token that Proxy writes first into every request; enforceInterface on the
		 * service side rejects a request whose token differs.
		 */
		private static final String DESCRIPTOR = "obbetra.filexpert.ISlaveInterface";
		/**
		 * Stub and Proxy must agree on these codes: startWork is FIRST_CALL_TRANSACTION and stopWork
		 * is the next one.
		 */
		private static final int TRANSACTION_doFirst = IBinder.FIRST_CALL_TRANSACTION;
		private static final int TRANSACTION_doSecond = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static SlaveInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Returns the Stub itself when the binder belongs to this process, because the
			// constructor attached it under DESCRIPTOR, so local calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof SlaveInterface))) {
				return ((SlaveInterface) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_doFirst:
					data.enforceInterface(DESCRIPTOR);
					startWork();
					reply.writeNoException();
					return true;
				case TRANSACTION_doSecond:
					data.enforceInterface(DESCRIPTOR);
					stopWork();
					reply.writeNoException();
					return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements SlaveInterface {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void startWork() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_doFirst, _data, _reply, 0);
					// Rethrows on the caller any exception the service wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopWork() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_doSecond, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
