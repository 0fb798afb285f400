package login.ipc;

import android.os.IInterface;

/**
 * The login host's account service ("net.daum.android.login.host.ILoginAccountService") as seen
 * over binder: LoginAccountServiceProxy carries its calls, LoginAccountServiceStub is its binder side.
 */
public interface LoginAccountService extends IInterface {
}
