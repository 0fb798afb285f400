/*
 * Defines a Binder IPC contract of ten account calls that take and return strings, booleans and
 * string lists, together with both ends of its transport. On the service side, Stub.onTransact
 * checks the interface token, reads the arguments in order, calls the subclass's implementation
 * and writes a no-exception header followed by the result. On the client side, Proxy writes the
 * token and arguments into pooled Parcels, makes a blocking transact call, rethrows any remote
 * exception and then reads the result. asInterface chooses between the two: a caller in the same
 * process gets the Stub object directly, and any other caller gets a Proxy. Both ends must agree
 * on DESCRIPTOR, the transaction codes and the argument order.
 */
package net.daum.android.login.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method can throw RemoteException because, through a Proxy, each call is a cross-process
 * transaction that can fail, for example when the service process has died.
 */
public interface ILoginAccountService extends IInterface {
    boolean addAccount(String id, String password) throws RemoteException;
    boolean hasAccount(String id) throws RemoteException;
    boolean removeAccount(String id) throws RemoteException;
    boolean updateToken(String id, String token) throws RemoteException;
    List<String> getAccounts() throws RemoteException;
    List<String> getOldAccounts() throws RemoteException;
    String getToken(String id) throws RemoteException;
    String getPassword(String id) throws RemoteException;
    boolean addAccountWithAssociatedDaumId(String id, String daumId, String password) throws RemoteException;
    String getAssociatedDaumId(String id) throws RemoteException;

    /**
     * Service-side base: a subclass implements the ten methods, and transactions sent to this
     * binder arrive in onTransact, which dispatches them to those methods by code.
     */
    public static abstract class Stub extends Binder implements ILoginAccountService {

        /**
         * Proxy writes this first into every request, and enforceInterface in onTransact checks it
         * and throws SecurityException when the tokens differ, so both ends must use this exact
         * string.
         */
        private static final String DESCRIPTOR = "net.daum.android.login.host.ILoginAccountService";
        /**
         * Codes 1 to 10 start at IBinder.FIRST_CALL_TRANSACTION, which is 1. Stub and Proxy share
         * them, so renumbering one breaks any client that still sends the old numbers.
         */
        static final int TRANSACTION_addAccount = 1;
        static final int TRANSACTION_hasAccount = 2;
        static final int TRANSACTION_removeAccount = 3;
        static final int TRANSACTION_updateToken = 4;
        static final int TRANSACTION_getAccounts = 5;
        static final int TRANSACTION_getOldAccounts = 6;
        static final int TRANSACTION_getToken = 7;
        static final int TRANSACTION_getPassword = 8;
        static final int TRANSACTION_addAccountWithAssociatedDaumId = 9;
        static final int TRANSACTION_getAssociatedDaumId = 10;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
         * when the caller is in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when the binder lives in this process,
         * so calls then run directly with no Parcel copying. Any other binder is wrapped in a new
         * Proxy.
         */
        public static ILoginAccountService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iIf = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((iIf != null) && (iIf instanceof ILoginAccountService)) {
                return (ILoginAccountService) iIf;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled code writes a reply and returns true. Any other code goes to Binder's
         * default handling, which covers the framework's own codes and returns false for unknown
         * ones.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;

            switch (code) {
                // Answers the framework's descriptor query, which carries no interface token, so
                // enforceInterface is not called here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Every case follows the same pattern: verify the token, read the arguments in the
                // order Proxy wrote them, write the no-exception header, then write the result. A
                // boolean is sent as int 1 or 0.
                case TRANSACTION_addAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is the id
                    // and the second is the password, matching the write order in
                    // Proxy.addAccount.
                    boolean ret = addAccount(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_hasAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = hasAccount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_removeAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = removeAccount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_updateToken: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = updateToken(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null list is written with length -1, and createStringArrayList on the
                    // Proxy side turns that back into null rather than an empty list.
                    List<String> ret = getAccounts();
                    reply.writeNoException();
                    reply.writeStringList(ret);
                    result = true;
                    break;
                }
                case TRANSACTION_getOldAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> ret = getOldAccounts();
                    reply.writeNoException();
                    reply.writeStringList(ret);
                    result = true;
                    break;
                }
                case TRANSACTION_getToken: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null string from the implementation is written as null and read back as
                    // null.
                    String ret = getToken(data.readString());
                    reply.writeNoException();
                    reply.writeString(ret);
                    result = true;
                    break;
                }
                case TRANSACTION_getPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String ret = getPassword(data.readString());
                    reply.writeNoException();
                    reply.writeString(ret);
                    result = true;
                    break;
                }
                case TRANSACTION_addAccountWithAssociatedDaumId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The three strings are read left to right: the id, the associated id, then
                    // the password.
                    boolean ret = addAccountWithAssociatedDaumId(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_getAssociatedDaumId: {
                    data.enforceInterface(DESCRIPTOR);
                    String ret = getAssociatedDaumId(data.readString());
                    reply.writeNoException();
                    reply.writeString(ret);
                    result = true;
                    break;
                }
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }

        static final class Proxy implements ILoginAccountService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this wrapper.
                return remote;
            }

            @Override
            public boolean addAccount(String id, String password) throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in finally, so they
                // go back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must be written before any argument because enforceInterface in
                    // onTransact reads it first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeString(password);

                    // Flags 0 make this a two-way call. The calling thread blocks until the
                    // service's onTransact returns, and a dead service shows up as a
                    // RemoteException.
                    remote.transact(TRANSACTION_addAccount, data, reply, 0);
                    // Consumes the header written by writeNoException, or rethrows the exception
                    // the service wrote in its place, so it must come before the result is read.
                    reply.readException();
                    // Any nonzero int counts as true; the Stub only ever writes 1 or 0.
                    return (0 != reply.readInt()) ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasAccount(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    remote.transact(TRANSACTION_hasAccount, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeAccount(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    remote.transact(TRANSACTION_removeAccount, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateToken(String id, String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeString(token);

                    remote.transact(TRANSACTION_updateToken, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    // Builds a new ArrayList from the reply, or returns null if the service
                    // returned null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getOldAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(TRANSACTION_getOldAccounts, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getToken(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    remote.transact(TRANSACTION_getToken, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPassword(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    remote.transact(TRANSACTION_getPassword, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean addAccountWithAssociatedDaumId(String groupwareId, String daumId, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupwareId);
                    data.writeString(daumId);
                    data.writeString(password);

                    remote.transact(TRANSACTION_addAccountWithAssociatedDaumId, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt()) ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAssociatedDaumId(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    remote.transact(TRANSACTION_getAssociatedDaumId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
