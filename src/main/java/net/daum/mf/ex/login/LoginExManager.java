package net.daum.mf.ex.login;

import android.content.Context;

import net.daum.mf.ex.login.impl.LoginExImpl;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.impl.LoginUiHelper;

/**
 * It is Deprecated. Use MobileLoginLibrary
 * 
 */
@Deprecated
public final class LoginExManager {

	/**
	 * volatile so that a thread reading instance outside the lock sees a fully constructed object.
	 */
	private static volatile LoginExManager instance;

	private LoginExManager() {

	}

	/**
	 * Every method below delegates to MobileLoginLibrary's singleton, so this wrapper holds no
	 * login state of its own.
	 */
	public static LoginExManager getInstance() {
		if (instance == null) {
			synchronized (LoginExManager.class) {
				if (instance == null) {
					instance = new LoginExManager();
				}
			}
		}
		return instance;
	}

	/**
	 * It is Deprecated. Use MobileLoginLibrary
	 * 
	 * @param context
	 * @param webViewPackageName
	 */
	public final void initialize(Context context, String webViewPackageName) throws IllegalArgumentException {
		MobileLoginLibrary.getInstance().initialize(context, webViewPackageName);
	}

	/**
	 * It is Deprecated. Use MobileLoginLibrary
	 */
	public final void uninitialize() {
		MobileLoginLibrary.getInstance().uninitialize();
	}


	/**
	 * Possible get a simple LoginStatus. It is Deprecated. Use MobileLoginLibrary
	 */
	public final LoginStatus getLoginStatus() {
		return new LoginStatus(MobileLoginLibrary.getInstance().getLoginStatus());
	}

	/**
	 * Creates a new LoginEx. It is Deprecated. Use MobileLoginLibrary
	 */
	public final LoginEx newLoginEx() {
		// Returns a new LoginExImpl on each call; instances are not shared.
		return new LoginExImpl();
	}

	public final LoginUiHelper newLoginUiHelper(LoginUiHelper.LoginUiHelperListener loginUiHelperListener) {
		return new LoginUiHelper(loginUiHelperListener);
	}
}
