package net.daum.mf.ex.login.impl;

/**
 * It is Deprecated. use net.daum.mf.login.impl.LoginAccountManager
 */
@Deprecated
public class LoginAccountManager extends net.daum.mf.login.impl.LoginAccountManager {

	static LoginAccountManager instance = null;

	LoginAccountManager() {
	}
	
	/**
	 * It is Deprecated. use net.daum.mf.login.impl.LoginAccountManager
	 */
	@Deprecated
	public static synchronized LoginAccountManager getInstance() {
		if (null == instance) {
			instance = new LoginAccountManager();
		}
		return instance;
	}

	/**
	 * It is Deprecated. use net.daum.mf.login.impl.LoginAccountManager
	 */
	@Override
	@Deprecated
	public LoginAccount getLastLoginAccount() {
		// Narrows the superclass result; throws ClassCastException if the stored account is not
		// this package's LoginAccount.
		return (LoginAccount) super.getLastLoginAccount();
	}
}
