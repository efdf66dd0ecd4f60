/*
 * Defines the Binder IPC interface a client uses to open a multiplexed communication connection,
 * close it and send data through it. connectCommService passes serialized settings plus an
 * ICommMuxCallback, over which the service later reports state and received buffers, and returns a
 * string; disconnectCommService and sendBuffer return ints. Stub unpacks incoming transactions and
 * calls the implementation, Proxy packs local calls into parcels, and both rely on the same
 * descriptor, codes and argument order.
 */
package net.quaritor.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommMuxService extends IInterface {
    String DESCRIPTOR = "net.quaritor.comm.ICommMuxService";

    String connectCommService(byte[] settings, ICommMuxCallback callback) throws RemoteException;

    int disconnectCommService(String showError) throws RemoteException;

    int sendBuffer(byte[] buffer, int offset, int length) throws RemoteException;

    public abstract class Stub extends Binder implements ICommMuxService {
        /**
         * Plain numbers 1 to 3, which coincide with numbering from FIRST_CALL_TRANSACTION; Proxy
         * and onTransact must keep using these same values.
         */
        static final int TRANSACTION_connectCommService = 1;
        static final int TRANSACTION_disconnectCommService = 2;
        static final int TRANSACTION_sendBuffer = 3;

        public Stub() {
            attachInterface(this, "net.quaritor.comm.ICommMuxService");
        }

        /**
         * Hands back the in-process implementation when queryLocalInterface finds one, so
         * same-process calls skip parceling; any other binder is wrapped in a Proxy, and null
         * stays null.
         */
        public static ICommMuxService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("net.quaritor.comm.ICommMuxService");
                return (iin != null && iin instanceof ICommMuxService ? (ICommMuxService) iin
                        : new ICommMuxService.Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            // The interface token is checked only for user call codes; a token written for another
            // descriptor makes the call fail before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("net.quaritor.comm.ICommMuxService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("net.quaritor.comm.ICommMuxService");
                    return true;
                case TRANSACTION_connectCommService: {
                    byte[] _arg0 = data.createByteArray();
                    // The callback arrives as a strong binder and is rebuilt into an
                    // ICommMuxCallback, either the local object or a Proxy back to the caller.
                    ICommMuxCallback _arg1 = ICommMuxCallback.Stub.asInterface(data.readStrongBinder());
                    _result = connectCommService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_disconnectCommService:
                    // showError is read into _result, the same local used for the connect result.
                    _result = data.readString();
                    int _result1 = this.disconnectCommService(_result);
                    reply.writeNoException();
                    reply.writeInt(_result1);
                    return true;
                case TRANSACTION_sendBuffer: {
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // Reads array, offset and length in Proxy's write order, then returns the
                    // implementation's int result to the caller.
                    int _result2 = this.sendBuffer(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICommMuxService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "net.quaritor.comm.ICommMuxService";
            }

            public String connectCommService(byte[] settings, ICommMuxCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    _data.writeByteArray(settings);
                    // Writes the callback's binder so the service can call back into this process;
                    // a null callback is sent as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_connectCommService, _data, _reply, 0);
                    // Any exception the service reported is rethrown here before the result string
                    // is read; the finally block recycles both parcels on every path.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int disconnectCommService(String showError) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    _data.writeString(showError);
                    this.mRemote.transact(TRANSACTION_disconnectCommService, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int sendBuffer(byte[] buffer, int offset, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    // The full array goes across regardless of offset and length, which are sent
                    // as separate ints for the service to apply.
                    _data.writeByteArray(buffer);
                    _data.writeInt(offset);
                    _data.writeInt(length);
                    this.mRemote.transact(TRANSACTION_sendBuffer, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * No-op implementation returning null or 0 and a null binder, for use where an ICommMuxService
     * is required but no service is bound.
     */
    class Default implements ICommMuxService {
        public IBinder asBinder() {
            return null;
        }

        public String connectCommService(byte[] settings, ICommMuxCallback callback) throws RemoteException {
            return null;
        }

        public int disconnectCommService(String showError) throws RemoteException {
            return 0;
        }

        public int sendBuffer(byte[] buffer, int offset, int length) throws RemoteException {
            return 0;
        }
    }
}
