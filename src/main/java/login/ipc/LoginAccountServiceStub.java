/*
 * Abstract Binder base for the service side of the account-service interface.
 */
package login.ipc;

import android.os.Binder;

public abstract class LoginAccountServiceStub extends Binder implements LoginAccountService {
    public static final int TRANSACTION_CODE = 0;
}
