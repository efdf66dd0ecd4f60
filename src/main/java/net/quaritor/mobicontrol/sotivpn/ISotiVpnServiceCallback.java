/*
 * Binder interface the VPN app uses to call back into the agent. The two always-on VPN calls
 * return a boolean, and the three service and listener calls return nothing. Stub checks the
 * token, runs the method and writes an exception header, followed by an int for the boolean calls.
 * Proxy builds each request with start(), sends it through call(), which hands back the reply
 * parcel, then reads the boolean with readBoolean or simply recycles the reply. Parcels are
 * recycled on every path, including failures.
 */
package net.quaritor.mobicontrol.sotivpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls from the VPN app into the agent that bound it. Transaction codes follow the
 * listener-first layout of SotiVpnCallbackLayout: 1-2 always-on VPN, 3-5 service and
 * network-change listener.
 */
public interface ISotiVpnServiceCallback extends IInterface {
    /**
     * Token that start() writes and Stub enforces. Both apps must use the same string.
     */
    String DESCRIPTOR = "net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback";

    boolean enableAlwaysOnVpn(boolean lockdown) throws RemoteException;

    boolean disableAlwaysOnVpn() throws RemoteException;

    void releaseService() throws RemoteException;

    void registerNetworkChangeListener() throws RemoteException;

    void unregisterNetworkChangeListener() throws RemoteException;

    public abstract class Stub extends Binder implements ISotiVpnServiceCallback {
        /**
         * These numbers are shared with the other process. Changing one on only one side sends the
         * call to the wrong method.
         */
        static final int TRANSACTION_enableAlwaysOnVpn = 1;
        static final int TRANSACTION_disableAlwaysOnVpn = 2;
        static final int TRANSACTION_releaseService = 3;
        static final int TRANSACTION_registerNetworkChangeListener = 4;
        static final int TRANSACTION_unregisterNetworkChangeListener = 5;

        public Stub() {
            // Lets asInterface hand back this object to callers in the same process instead of a
            // Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is in this process, and
         * otherwise a Proxy.
         */
        public static ISotiVpnServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISotiVpnServiceCallback ? (ISotiVpnServiceCallback) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call-range codes carry a token. System transactions skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enableAlwaysOnVpn: {
                    // The lockdown flag travels as an int, and any nonzero value means true,
                    // matching Proxy's 1 or 0.
                    boolean result = enableAlwaysOnVpn(data.readInt() != 0);
                    // The exception header must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_disableAlwaysOnVpn: {
                    boolean result = disableAlwaysOnVpn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_releaseService:
                    releaseService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerNetworkChangeListener:
                    registerNetworkChangeListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterNetworkChangeListener:
                    unregisterNetworkChangeListener();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which covers the remaining
                    // system transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISotiVpnServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Consumes the request parcel in every case. On success it returns the reply, which
             * the caller then owns and must recycle. On failure it recycles the reply and
             * rethrows, so the caller never sees a parcel that needs freeing.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The token must be the first thing in the request, so every method starts here before
             * writing arguments.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Reads the int result (nonzero means true) and recycles the reply even if the read
             * throws.
             */
            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public boolean enableAlwaysOnVpn(boolean lockdown) throws RemoteException {
                Parcel data = start();
                // Encodes the flag as 1 or 0, which the Stub turns back into a boolean with
                // readInt() != 0.
                data.writeInt(lockdown ? 1 : 0);
                return readBoolean(call(TRANSACTION_enableAlwaysOnVpn, data));
            }

            public boolean disableAlwaysOnVpn() throws RemoteException {
                return readBoolean(call(TRANSACTION_disableAlwaysOnVpn, start()));
            }

            public void releaseService() throws RemoteException {
                // The reply carries nothing after the exception header, so it is recycled at once.
                call(TRANSACTION_releaseService, start()).recycle();
            }

            public void registerNetworkChangeListener() throws RemoteException {
                call(TRANSACTION_registerNetworkChangeListener, start()).recycle();
            }

            public void unregisterNetworkChangeListener() throws RemoteException {
                call(TRANSACTION_unregisterNetworkChangeListener, start()).recycle();
            }
        }
    }
}
