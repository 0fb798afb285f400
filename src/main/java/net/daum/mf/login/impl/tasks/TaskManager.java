/*
 * Runs the login library's background work through one shared AsyncTask slot and one shared
 * LoginClient, and passes each task's result on to the registered listeners. Each start method
 * builds a task with this object as its callback, stores it in currentTask and executes it. Most
 * start methods first cancel any unfinished task, while the auto-login, cookie and Kakao-result
 * entry points instead return early if a matching task is still running. When a task reports back,
 * listeners are notified first, then the login action code decides whether the session extender is
 * restarted, stopped or rescheduled for a single retry. initialize must run before any path that
 * hands appContext to the session extender.
 */
package net.daum.mf.login.impl.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.login.AutoLoginListener;
import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginSessionExtender;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientManager;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.util.KakaoLoginUtils;
import net.daum.mf.login.util.LoginCookieUtils;

public final class TaskManager implements LoginClientListener {
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly constructed
	 * object to another thread.
	 */
	private static volatile TaskManager instance;

	private Context appContext = null;
	/**
	 * The single task slot: every start method overwrites it, and cancelTask clears it; a task
	 * whose status is FINISHED counts as idle.
	 */
	private AsyncTask<String, Void, LoginClientResult> currentTask;
	private LoginClient loginClient = LoginClientManager.getInstance().newLoginClient();
	/**
	 * A set, so adding the same listener twice still delivers each callback once to it.
	 */
	private HashSet<LoginClientListener> listeners = new HashSet<LoginClientListener>();
	// a network failure of a background auto login is retried only once
	private boolean retryUsed = true; 
	
	private AtomicBoolean loggedIn = new AtomicBoolean(false); 
	
	private TaskManager() {
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				if (instance == null)
					instance = new TaskManager();
			}
		}
		return instance;
	}

	public final void initialize(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds nothing
		// tied to one activity's lifetime.
		this.appContext = context.getApplicationContext();
	}

	public final void uninitialize(){
		LoginSessionExtender.getInstance().stopLoginSessionExtender();
	}

	/**
	 * Returns true without starting anything when a login task is already running; a null account
	 * falls back to the last stored account, and false means there was no account or it is not set
	 * for auto login.
	 */
	public final boolean startAutoLogin(LoginAccount account) {
		if(isTaskRunning(LoginAsyncTask.class) == true) return true;

		if (account == null) {
			account = LoginAccountManager.getInstance().getLastLoginAccount();
		}
		if (account == null) {
			return false;
		}
		if (!account.isAutoLogin()) {
			return false;
		}

		// Arms the one network retry that onFailed may spend for this run.
		retryUsed = false;
		currentTask = LoginAsyncTask.backgroundAutoLoginWithAccount(loginClient, this, account);
		currentTask.execute();
		return true;
	}

	/**
	 * The listener is ignored in this overload and the next; results reach only the listeners
	 * registered through addListener.
	 */
	@Deprecated
	public final boolean startAutoLogin(AutoLoginListener listener) {
		return startAutoLogin(LoginAccountManager.getInstance().getLastLoginAccount());
	}

	@Deprecated
	public final boolean startAutoLogin(AutoLoginListener listener, LoginAccount account) {
		return startAutoLogin(account);
	}
	
	/**
	 * Unlike the account overload, this skips any account check and leaves retryUsed as it was.
	 */
	public final boolean startAutoLogin(String ksid) {
		if(isTaskRunning(LoginAsyncTask.class) == true) return true;
		
		currentTask = LoginAsyncTask.userAutoLoginWithloginId(loginClient, this, ksid);
		currentTask.execute();
		return true;
	}
	
	/**
	 * False when the slot is empty or finished; otherwise true only when the running task's class
	 * is the given class or a supertype of it.
	 */
	private <T> boolean isTaskRunning(Class<T> clazz) {
		if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) return false;
		if (currentTask.getClass().isAssignableFrom(clazz)) return true;
		
		return false;
	}
	
	@Deprecated
	public final boolean startAutoLogin(AutoLoginListener listener, String ksid) {
		startAutoLogin(ksid);
		return true;
	}

	/**
	 * simpleAccount takes precedence over autoLogin: (true, true) gives type 2, (false, true)
	 * gives 1, (false, false) gives 0.
	 */
	public final void startLogin(String loginId, String password, boolean autoLogin, boolean simpleAccount, boolean createIfKakaoAccountNotLinked) {
		cancelTask();
		LoginAccount acc = new LoginAccount();
		acc.setLoginId(loginId);
		if (simpleAccount) {
			acc.setAccountType(2);
		}else if(autoLogin){
			acc.setAccountType(1);
		} else {
			acc.setAccountType(0);
		}
		currentTask = new LoginByPwdAsyncTask(loginClient, acc, password, this, createIfKakaoAccountNotLinked);
		currentTask.execute();
	}

	public final void startLogin(LoginAccount account) {
		cancelTask();
		currentTask = LoginAsyncTask.userAutoLoginWithAccount(loginClient, this, account);
		currentTask.execute();
	}
	
	public final void startLoginAccountLink(LoginAccount account, String token) {
		cancelTask();
		
		// The final flag is false here and true in startLoginAccountLinkAuth; that is the only
		// difference between the two methods.
		currentTask = new GetLinkTokenAsyncTask(loginClient, account, token, this, false);
		currentTask.execute();
	}
	
	public final void startLoginAccountLinkAuth(LoginAccount account, String token) {
		cancelTask();
		
		currentTask = new GetLinkTokenAsyncTask(loginClient, account, token, this, true);
		currentTask.execute();
	}
	
	public final void startAddSimpleAccount(String loginId, String password) {
		cancelTask();
		LoginAccount account = new LoginAccount();
		account.setLoginId(loginId);
		account.setAccountType(2);
		currentTask = new GetTokenAsyncTask(loginClient, account, password, this);
		currentTask.execute();
	}

	@Deprecated
	public final void startAddAutoAccount(String loginId, String password) {
		cancelTask();
		LoginAccount account = new LoginAccount();
		account.setLoginId(loginId);
		account.setAccountType(1);
		currentTask = new GetTokenAsyncTask(loginClient, account, password, this);
		currentTask.execute();
	}

	public final void loginWithCurrentCookie(int accountType, String kakaoWebLoginAPI) {
		if(isTaskRunning(GetTokenFromCookieAsyncTask.class) == true) return;
		
		currentTask = new GetTokenFromCookieAsyncTask(loginClient, this, accountType, kakaoWebLoginAPI);
		currentTask.execute();
	}
	
	public final void loginWithKakaoLoginResult(String kakaoAccessToken) {
		if(isTaskRunning(GetTokenFromKakaoLoginResultAsyncTask.class) == true) return;
		
		currentTask = new GetTokenFromKakaoLoginResultAsyncTask(loginClient, this);
		// The token reaches the task as its execute parameter rather than through the constructor.
		currentTask.execute(kakaoAccessToken);
	}

	public final void startLogout() {
		cancelTask();
		currentTask = new LogoutAsyncTask(loginClient, this);
		currentTask.execute();
	}

	public final void startLogoutAndRemoveSimpleAccount(String loginId) {
		cancelTask();
		// The login cookies are read now, on the calling thread, before the task starts.
		currentTask = new LogoutAndRemoveAccountAsyncTask(loginClient, this, LoginCookieUtils.getLoginCookies(), loginId);
		currentTask.execute();
	}

	public final void startRemoveSimpleAccount(String loginId) {
		cancelTask();
		currentTask = new RemoveAccountAsyncTask(loginClient, this, loginId);
		currentTask.execute();
	}

	@Deprecated
	public final void startMigration( List<String> loginIds) {
		cancelTask();
		currentTask = new MigrationAsyncTask(loginClient, this, loginIds);
		currentTask.execute();
	}

	/**
	 * Returns false when there is nothing unfinished; otherwise returns cancel(true)'s result,
	 * which may interrupt the worker, and empties the slot even if cancel reported failure.
	 */
	public final boolean cancelTask() {
		if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
			return false;
		}
		boolean result =  currentTask.cancel(true);
		currentTask = null;
		return result;
	}
	
	public final void startKakaoAuthToken(String kakaoAuthToken) {
		cancelTask();
		currentTask = new KakaoAuthTokenAsyncTask(loginClient, this, kakaoAuthToken);
		currentTask.execute();
	}

	public final void addListener(LoginClientListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(LoginClientListener listener) {
		listeners.remove(listener);
	}
	
	@Deprecated
	public final void startLoginSessionExtender(String loginId, String loginToken) {
		// Both arguments are ignored; the extender restarts with its default settings.
		LoginSessionExtender.getInstance().defaultRestartLoginSessionExtender(appContext);
	}
	
	/**
	 * The restart interval is derived from the login validity term by getReloginInterval.
	 */
	public final void startLoginSessionExtender(long expiredIn) {
		LoginSessionExtender
				.getInstance()
				.restartLoginSessionExtender(appContext,LoginSessionExtender.getReloginInterval(expiredIn));
	}
	
	@Override
	public final void onSucceeded(LoginClientResult result) {
		// Listeners are called on a snapshot, so one that removes itself during the callback does
		// not disturb the loop.
		HashSet<LoginClientListener> listenersCopy = (HashSet<LoginClientListener>) listeners.clone();

		for (LoginClientListener listener : listenersCopy) {
			listener.onSucceeded(result);
		}

		// A null result has already been passed to every listener before this return.
		if (result == null) return;

		// Action 0 closes the Kakao session if the previous account was a Kakao one and restarts
		// the extender; 5, 7 and 9 only restart it; 1 stops it, removes the auth cookie and closes
		// the Kakao session; 2 only closes the session; any other code has no side effect.
		switch (result.getLoginAction()) {
		case 0:
			if (result.isPrevKakaoAccount()) KakaoLoginUtils.closeSessionQuietly();
			startLoginSessionExtender(result.getTermOfLoginValidity());
			break;
		case 5:
		case 7:
		case 9:
			startLoginSessionExtender(result.getTermOfLoginValidity());
			break;
		case 1:
			LoginSessionExtender.getInstance().stopLoginSessionExtender();
			LoginCookieUtils.removeAuthCookie();
			if (result.isPrevKakaoAccount()) KakaoLoginUtils.closeSessionQuietly();
			break;
		case 2:
			if (result.isPrevKakaoAccount()) KakaoLoginUtils.closeSessionQuietly();
			break;
		}
	}

	@Override
	public final void onFailed(LoginClientResult result) {
		HashSet<LoginClientListener> listenersCopy = (HashSet<LoginClientListener>) listeners.clone();

		for (LoginClientListener listener : listenersCopy) {
			listener.onFailed(result);
		}

		if (result == null) return;
 
		// Example for action 0: with an auto-login last account, error code 5 and retryUsed false,
		// the extender is rescheduled with 5000 and retryUsed becomes true, so a second identical
		// failure falls to the else branch and stops the extender.
		if (result.getLoginAction() == 0) {
			LoginAccount last = LoginAccountManager.getInstance().getLastLoginAccount();
			
			if ((last != null && last.isAutoLogin()) && result.getErrorCode() == 5 && !retryUsed) {
				Logging.debug("TaskManager", "autologin network fail retry called");
				LoginSessionExtender
						.getInstance()
						.restartLoginSessionExtender(appContext, 5000L);
				
				retryUsed = true;
			} else {
				LoginSessionExtender.getInstance().stopLoginSessionExtender();	
			}
		}

	}
	
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn.set(loggedIn);
	}
	
	public final boolean isLoggedIn() {
		return loggedIn.get();
	}
}
