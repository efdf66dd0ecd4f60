/*
 * Binder interface through which the agent drives the VPN app's service. It carries four
 * one-way-in calls: register a callback, unregister it, report a network change and order a wipe.
 * Stub is the receiving side. It checks the interface token, decodes the transaction code and
 * calls the matching method. Proxy is the calling side. It writes the token, plus the callback
 * binder only for registration, sends the transaction synchronously and rethrows any exception the
 * remote side reported. Both sides must agree on the descriptor and the codes.
 */
package net.quaritor.mobicontrol.sotivpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The VPN app's LaunchService binder, called by the agent: it hands in its callback, reports
 * network changes and orders a wipe.
 */
public interface ISotiVpnService extends IInterface {
    /**
     * Interface token that Proxy writes first and Stub checks with enforceInterface. A mismatch on
     * either side rejects the call.
     */
    String DESCRIPTOR = "net.quaritor.mobicontrol.sotivpn.ISotiVpnService";

    void registerCallback(ISotiVpnServiceCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    void notifyNetworkChange() throws RemoteException;

    void wipe() throws RemoteException;

    public abstract class Stub extends Binder implements ISotiVpnService {
        /**
         * Codes 1 to 4 sit at the start of the call range, since FIRST_CALL_TRANSACTION is 1.
         * Renumbering them breaks calls between processes built with different numbers.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_notifyNetworkChange = 3;
        static final int TRANSACTION_wipe = 4;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process, and otherwise wraps the binder in a Proxy that parcels each call.
         */
        public static ISotiVpnService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISotiVpnService ? (ISotiVpnService) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for call-range codes. System codes such as
            // INTERFACE_TRANSACTION carry no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query directly, without the exception header the other
                    // replies carry.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // The callback arrives as a raw binder and is turned into a usable callback,
                    // which is the local object if it lives in this process.
                    registerCallback(ISotiVpnServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback();
                    break;
                case TRANSACTION_notifyNetworkChange:
                    notifyNetworkChange();
                    break;
                case TRANSACTION_wipe:
                    wipe();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Written only after the method returns normally, so Proxy's readException finds a
            // clean header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISotiVpnService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every call writes the token first. Only registration also writes an argument, the
             * callback's binder. Flags 0 make transact wait for the reply, and readException
             * rethrows a reported remote exception. Both parcels are recycled in finally, even
             * when transact or readException throws.
             */
            private void call(int code, IInterface argument) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_registerCallback) {
                        data.writeStrongInterface(argument);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ISotiVpnServiceCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, callback);
            }

            public void unregisterCallback() throws RemoteException {
                call(TRANSACTION_unregisterCallback, null);
            }

            public void notifyNetworkChange() throws RemoteException {
                call(TRANSACTION_notifyNetworkChange, null);
            }

            public void wipe() throws RemoteException {
                call(TRANSACTION_wipe, null);
            }
        }
    }
}
