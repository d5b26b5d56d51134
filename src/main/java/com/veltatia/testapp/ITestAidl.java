/*
 * Defines a one-method binder interface whose testAIDL call returns an int, in-process or across
 * processes. Stub is the receiving side: it registers itself under the descriptor and handles
 * incoming transactions by their code. asInterface gives callers either that local Stub or a Proxy
 * that writes the descriptor token, sends the call and reads back the result. Proxy falls back to
 * a shared default, set once through setDefaultImpl, when the remote side leaves the call
 * unhandled.
 */
package com.veltatia.testapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITestAidl extends IInterface {
    int testAIDL() throws RemoteException;

    /**
     * No-op implementation that returns 0 and has no binder.
     */
    public static class Default implements ITestAidl {
        @Override
        public int testAIDL() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ITestAidl {
        /**
         * Both sides must use this same token: Proxy writes it and onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.veltatia.testapp.ITestAidl";
        static final int TRANSACTION_testAIDL = 1;

        public Stub() {
            // Registering here lets queryLocalInterface in the same process return this Stub.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITestAidl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder is used directly, and any other binder is wrapped in a Proxy.
            return ((iInterface == null) || !(iInterface instanceof ITestAidl)) ? new Proxy(iBinder) : (ITestAidl) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_testAIDL:
                    // Rejects parcels whose token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int testAidl = testAIDL();
                    // Proxy reads the reply in this same order: the exception marker first, then
                    // the int.
                    reply.writeNoException();
                    reply.writeInt(testAidl);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A null argument returns false and leaves the default unset. Any call made after a
         * default is set throws.
         */
        public static boolean setDefaultImpl(ITestAidl iTestAidl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iTestAidl != null) {
                Proxy.sDefaultImpl = iTestAidl;
                return true;
            }
            return false;
        }

        public static ITestAidl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITestAidl {
            /**
             * Static, so every Proxy instance shares one default.
             */
            public static ITestAidl sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int testAIDL() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A false result from transact means the call was not handled, so the default
                    // is used if one is set.
                    if (!mRemote.transact(TRANSACTION_testAIDL, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().testAIDL();
                    }
                    // Rethrows any exception the remote side wrote before the int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Runs on every path, including the early fallback return.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
