/*
 * Client-side Binder proxy that packs account registration arguments into a Parcel, sends them
 * through the held IBinder to a remote service, and turns the reply's int into a boolean. Both
 * methods write the interface token first, then the arguments in a fixed order, then check the
 * reply for a remote exception before reading the result. They differ in transaction code and in
 * whether a token string is sent.
 */
package login.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class LoginAccountServiceProxy implements LoginAccountService {
    /**
     * Must be set before any call; asBinder returns it and each method transacts through it.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final boolean registerAccount(
            String userId,
            String password,
            String token,
            String tokenSecret,
            String email,
            String phoneNumber,
            String name,
            String passToken
    ) throws RemoteException {
        int fetch_status = 0;
        Parcel first = Parcel.obtain();
        Parcel second = Parcel.obtain();
        try {
            // The write order must match the order the receiving side reads the arguments;
            // inserting or reordering a write shifts every later field.
            first.writeInterfaceToken("net.daum.android.login.host.ILoginAccountService");
            first.writeString(userId);
            first.writeString(password);
            first.writeString("5");
            first.writeString(token);
            first.writeString(tokenSecret);
            first.writeString(email);
            first.writeString(phoneNumber);
            first.writeString(name);
            first.writeString(passToken);
            this.remote.transact(16, first, second, 0);
            // Rethrows an exception reported by the remote side before the result int is read.
            second.readException();
            fetch_status = second.readInt();
            // Any nonzero reply counts as success: 1 gives true and 0 gives false.
            return fetch_status != 0;
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            second.recycle();
            first.recycle();
        }
    }

    public final boolean registerAccountBasic(
            String userId,
            String password,
            String tokenSecret,
            String email,
            String phoneNumber,
            String name,
            String passToken
    ) throws RemoteException {
        int fetch_status = 0;
        Parcel first = Parcel.obtain();
        Parcel second = Parcel.obtain();
        try {
            first.writeInterfaceToken("net.daum.android.login.host.ILoginAccountService");
            first.writeString(userId);
            first.writeString(password);
            first.writeString("5");
            first.writeString(tokenSecret);
            first.writeString(email);
            first.writeString(phoneNumber);
            first.writeString(name);
            first.writeString(passToken);
            // Same layout as registerAccount minus the token string, sent under transaction code
            // 11 instead of 16.
            this.remote.transact(11, first, second, 0);
            second.readException();
            fetch_status = second.readInt();
            return fetch_status != 0;
        } finally {
            second.recycle();
            first.recycle();
        }
    }
}
