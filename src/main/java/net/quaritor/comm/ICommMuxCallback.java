/*
 * Defines a Binder IPC callback through which a multiplexing communication service reports
 * connection state changes and incoming data to a client. Stub receives raw transactions on the
 * implementing side and dispatches each code to the matching method, while Proxy turns local calls
 * into parcels sent over a remote IBinder. Both sides must agree on the descriptor string, the
 * transaction codes and the order in which arguments are written and read.
 */
package net.quaritor.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommMuxCallback extends IInterface {
    String DESCRIPTOR = "net.quaritor.comm.ICommMuxCallback";

    void onConnecting() throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onBufferRead(byte[] buffer, int offset, int length) throws RemoteException;

	public static abstract class Stub extends Binder implements ICommMuxCallback {
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; Proxy sends and onTransact switches on
		 * these same constants, so renumbering or reordering breaks calls between sides that
		 * disagree.
		 */
		static final int TRANSACTION_onConnecting = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onDisconnected = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onBufferRead = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, "net.quaritor.comm.ICommMuxCallback");
		}
	
		/**
		 * Returns the local object directly when the binder lives in this process, avoiding
		 * parceling; otherwise wraps it in a Proxy. A null binder yields null.
		 */
		public static ICommMuxCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface("net.quaritor.comm.ICommMuxCallback");
				return iin != null && iin instanceof ICommMuxCallback ? (ICommMuxCallback) iin
						: new ICommMuxCallback.Stub.Proxy(obj);
			}
		}
	
		public IBinder asBinder() {
			return this;
		}
	
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			byte[] _arg0;
			// Only user call codes carry the interface token that Proxy writes; system codes such
			// as INTERFACE_TRANSACTION are handled without it, and a mismatched token makes
			// enforceInterface throw.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface("net.quaritor.comm.ICommMuxCallback");
			}
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("net.quaritor.comm.ICommMuxCallback");
				return true;
			case TRANSACTION_onConnecting:
				this.onConnecting();
				reply.writeNoException();
				return true;
			case TRANSACTION_onConnected:
				this.onConnected();
				reply.writeNoException();
				return true;
			case TRANSACTION_onDisconnected:
				this.onDisconnected();
				reply.writeNoException();
				return true;
			case TRANSACTION_onBufferRead:
				// Arguments are read in exactly the order Proxy writes them: array, then offset,
				// then length.
				_arg0 = data.createByteArray();
				int _arg1 = data.readInt();
				int _arg2 = data.readInt();
				this.onBufferRead(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			default:
				// Unknown codes fall through to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
	
		private static class Proxy implements ICommMuxCallback {
			private IBinder mRemote;
	
			Proxy(IBinder remote) {
				this.mRemote = remote;
			}
	
			public IBinder asBinder() {
				return this.mRemote;
			}
	
			public String getInterfaceDescriptor() {
				return "net.quaritor.comm.ICommMuxCallback";
			}
	
			public void onConnecting() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
					this.mRemote.transact(TRANSACTION_onConnecting, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
	
			public void onConnected() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
					this.mRemote.transact(TRANSACTION_onConnected, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
	
			public void onDisconnected() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
					this.mRemote.transact(TRANSACTION_onDisconnected, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
	
			/**
			 * The whole array is written, and offset and length travel as separate ints, so the
			 * receiver gets the full buffer and must apply the range itself.
			 */
			public void onBufferRead(byte[] buffer, int offset, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
					_data.writeByteArray(buffer);
					_data.writeInt(offset);
					_data.writeInt(length);
					this.mRemote.transact(TRANSACTION_onBufferRead, _data, _reply, 0);
					// readException rethrows any exception the remote side reported through the
					// reply; the finally block recycles both parcels on every path.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}	

	/**
	 * No-op implementation whose asBinder returns null, usable where a callback object must exist
	 * but nothing should happen.
	 */
	class Default implements ICommMuxCallback {
		public IBinder asBinder() {
			return null;
		}

		public void onBufferRead(byte[] buffer, int offset, int length) throws RemoteException {
		}

		public void onConnected() throws RemoteException {
		}

		public void onConnecting() throws RemoteException {
		}

		public void onDisconnected() throws RemoteException {
		}
	}
}
