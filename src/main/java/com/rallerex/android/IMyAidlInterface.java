/*
 * Carries one binder call, getServiceName, between processes. Stub is the receiving side: it
 * unpacks each transaction and calls the implementation. Proxy is the calling side: it packs the
 * call into a Parcel and sends it through the remote IBinder. asInterface picks one of the two for
 * a given binder. Both sides must use the same DESCRIPTOR and transaction code, or
 * enforceInterface rejects the call.
 */
package com.rallerex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface PushService and RemoteService bind each other with, written by hand in the
 * shape the aidl tool gives (one method: the peer's service name).
 */
public interface IMyAidlInterface extends IInterface {

    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements IMyAidlInterface {
        /**
         * Proxy writes this token, Stub checks it, and it is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.rallerex.android.IMyAidlInterface";
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMyAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process gives back the Stub itself, so no parceling happens. A
            // binder from another process gets wrapped in a Proxy, and a null binder gives null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMyAidlInterface) {
                return (IMyAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    // The order must match Proxy, which calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMyAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a synchronous call, so it blocks until the peer's reply
                    // arrives.
                    remote.transact(TRANSACTION_getServiceName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
