/*
 * Stores the last login account in SharedPreferences and routes simple login (type 2) account
 * operations either to AccountManageUtils, when the process runs as the account-holding host
 * package, or to a remote service reached through LoginAccountServiceClient. A single instance
 * must be set up by initialize with the Application context before the other methods are used,
 * because context, serviceClient and both throttles are created there. A broadcast receiver turns
 * package and account events into throttle events, which later run the stale-cookie check or a
 * background bind retry. The flags waitingService and serviceConnected are shared by initialize,
 * waitConnected, the connection callbacks and RetryBindRunnable, so a new bind starts only when no
 * bind is pending and no connection exists.
 */
package net.daum.mf.login.impl;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.accountmanage.AccountManageUtils;
import net.daum.mf.login.impl.exception.GetAuthTokenByUnknownAccountException;
import net.daum.mf.login.impl.exception.GetAuthTokenException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromAccountManagerException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromSharedPreferencesDecodingException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromSharedPreferencesException;
import net.daum.mf.login.impl.exception.GetAuthTokenLoginServiceConnectException;
import net.daum.mf.login.util.LoginCookieUtils;
import net.daum.mf.login.util.LoginUtil;
import net.daum.mf.login.util.SharedPreferenceUtil;
import net.daum.mf.login.util.Throttle;

/**
 * Keeps the last login account in local storage and accesses the simple login
 * accounts held by the Daum app.
 */
public class LoginAccountManager implements LoginAccountServiceClient.Callbacks {

    /**
     * Created lazily by getInstance under the class lock, so every caller in the process shares
     * one manager and its binding.
     */
    private static LoginAccountManager instance;

    public static final String ACCOUNT_TYPE = "net.daum.android.account";

    /**
     * The same list object is returned by every empty case below, so a caller that modified it
     * would change later empty results too.
     */
    public static final List<LoginAccount> EMPTY_ACCOUNTS = new ArrayList<LoginAccount>();

    /**
     * Set only by initialize; loadLastLoginAccount returns null while it is still null.
     */
    private Context context;

    /**
     * Bound to the looper of the thread that called initialize; both throttles are built on it.
     */
    private Handler handler;

    /**
     * Built with clearStaleAuthCookieTask and a 5000L argument; bindThrottle is built with
     * retryBindTask and no such argument.
     */
    private Throttle lastLoginThrottle;
    private Throttle bindThrottle;

    /**
     * Package-private so RetryBindRunnable can bind through it; created in initialize and set to
     * null by uninitialize.
     */
    LoginAccountServiceClient serviceClient;

    /**
     * waitingService holds whether the last bind request was accepted and onConnected has not yet
     * arrived; serviceConnected is true between onConnected and onDisconnected. RetryBindRunnable
     * reads and writes both directly.
     */
    boolean waitingService = false;
    boolean serviceConnected = false;
    /**
     * waitConnected sleeps on this monitor and onConnected wakes it with notifyAll.
     */
    private final Object connectionLock = new Object();

    protected LoginAccountManager() {
    }

    public synchronized static LoginAccountManager getInstance() {
        if (instance == null) {
            instance = new LoginAccountManager();
        }
        return instance;
    }

    public boolean isWaitingService() {
        synchronized (this) {
            return waitingService;
        }
    }

    /**
     * Makes a second initialize a no-op; uninitialize resets it so initialize can run again.
     */
    private boolean initialized = false;
    // true when running inside the Daum app itself, which holds the simple login accounts
    private boolean daumAppInstalled = false;

    /**
     * Order matters: the receiver is registered and the first bind is requested before the handler
     * and throttles exist, and initialized is set only after all of them are in place.
     */
    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // The manager is a process-wide singleton that keeps this context, so anything other than
        // an Application is rejected with an exception.
        if (!(context instanceof Application)) {
        	throw new IllegalArgumentException("context must be application context = " + context);
        }
        this.context = context;

		// When the process is the host package itself, accounts are read directly through
		// AccountManageUtils and no remote service is bound.
		if ("net.daum.android.daum".equals(context.getPackageName())) {
            daumAppInstalled = true;
        }

        accountEventReceiver = new AccountEventReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        // Package events for the host package trigger bind retries, and account changes trigger
        // both the stale-cookie check and a bind retry.
        context.registerReceiver(accountEventReceiver, filter);

        // A client kept from an earlier setup is reused; after uninitialize it is null, so a new
        // one is made.
        if (serviceClient == null) {
            serviceClient = new LoginAccountServiceClient(this.context, this);
        }
        // False when LoginUtil reports simple login as unavailable (any type code other than 0) or
        // when bindService refuses, so waitConnected will try to bind again later.
        waitingService = serviceClient.bindToLoginAccountService();

        // Looper.myLooper() is null on a thread without a looper, so initialize needs a looper
        // thread such as the main thread.
        handler = new Handler(Looper.myLooper());
        lastLoginThrottle = new Throttle(handler, clearStaleAuthCookieTask,
                5000L);
        bindThrottle = new Throttle(handler, retryBindTask);

        initialized = true;
    }

    /**
     * Only the binding and the receiver are released; context, handler and throttles stay set.
     */
    public void uninitialize() {
        if (serviceClient != null) {
            serviceClient.unbindService();
            serviceClient = null;
        }
        if (accountEventReceiver != null) {
            context.unregisterReceiver(accountEventReceiver);
            accountEventReceiver = null;
        }
        initialized = false;
    }

    /**
     * Reacts to the Daum app being added, changed or removed and to changes of
     * the device accounts.
     */
    final class AccountEventReceiver extends BroadcastReceiver {
		@Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {

                // For package broadcasts the data URI is package:<name>, so the scheme-specific
                // part is the package name.
                if (intent.getData() != null
                        && "net.daum.android.daum".equals(intent.getData()
                                .getSchemeSpecificPart())) {

                    bindThrottle.onEvent();
                    if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        lastLoginThrottle.onEvent();
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        lastLoginThrottle.cancel();
                    }

                }
            } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
                lastLoginThrottle.onEvent();
                bindThrottle.onEvent();
            }
        }
    }

    /**
     * Kept so uninitialize can unregister the same receiver object.
     */
    private AccountEventReceiver accountEventReceiver;

    // Removes the auth cookie when the last used simple login account no longer exists
    Runnable clearStaleAuthCookieTask = new Runnable() {

        @Override
		public final void run() {
            // A pending bind retry is dropped because the account lookup below binds on its own
            // through waitConnected.
            bindThrottle.cancel();

            try {
	            // Any exception here is swallowed, so the cookie is removed only when the lookup
	            // finishes without error and finds no account.
	            LoginAccount lastUsedloginAccount = getLastLoginAccount();

                if (lastUsedloginAccount != null
                        && lastUsedloginAccount.isSimpleAccount()) {

                    String daumId = lastUsedloginAccount.getLoginId();

	                // Outside the host package getSimpleAccount can block for about 5 s in
	                // waitConnected, and an unreachable service also yields null, which removes
	                // the cookie as well.
	                if (getSimpleAccount(daumId) == null) {
		                LoginCookieUtils.removeAuthCookie();
	                }
                }

            } catch (Exception e) {
            }
        }
    };

    Runnable retryBindTask = new Runnable() {
        @Override
		public final void run() {
            // The host package needs no binding, so nothing is retried there.
            if (daumAppInstalled) {
                return;
            }

            // Runs on a new thread because RetryBindRunnable sleeps one second between up to five
            // bind attempts.
            new Thread(new RetryBindRunnable(LoginAccountManager.this)).start();
        }
    };

    /**
     * Synchronized on the instance; every field falls back to a default when missing, and the
     * result is null only when no login ID is stored.
     */
    private synchronized LoginAccount loadLastLoginAccount() {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = SharedPreferenceUtil
	            .getSharedPref(context, "net.daum.mf.ex.login");

        // 0 is also the type written by clearLastLoginInfo, so a cleared record loads as a type 0
        // account.
        int lastLoginType = preferences.getInt(
                "net.daum.mf.ex.login.lastLoginType",
                0);

        String loginId = preferences.getString(
                "net.daum.mf.ex.login.lastLoginDaumId", "");

        String associatedDaumId = preferences.getString(
                "net.daum.mf.ex.login.lastLoginAssociatedDaumId", "");
        
        String kakaoEmailId = preferences.getString(
        		"net.daum.mf.login.lastLoginKakaoEmailId", "");
        
        boolean kakaoAccountLinked = preferences.getBoolean(
                "net.daum.mf.login.lastLoginKakaoAccountLinked", false);        

        String creationDate = preferences.getString(
                "net.daum.mf.login.date", "");
        
        long termOfLoginValidity = preferences.getLong(
                "net.daum.mf.login.termOfLoginValidity",
                LoginSessionExtender.getDefaultTermOfLoginValidity());

        // A missing or empty ID means nothing was ever saved; a record cleared by
        // clearLastLoginInfo keeps its ID and still loads.
        if (TextUtils.isEmpty(loginId)) {
            return null;
        }

        LoginAccount account = new LoginAccount();
        account.setLoginId(loginId);
        account.setAssociatedDaumId(associatedDaumId);
        account.setAccountType(lastLoginType);
        account.setKakaoEmailId(kakaoEmailId);
        account.setKakaoAccountLinked(kakaoAccountLinked);
        account.setLoginAccountCreationDate(creationDate);
        account.setTermOfLoginValidity(termOfLoginValidity);

        return account;
    }

	/**
	 * @return the last login account kept in local storage, or null if there is none
	 */
	public LoginAccount getLastLoginAccount() {
		return loadLastLoginAccount();
    }

	/**
	 * Marks the last login account as removed, deletes its stored token and the auth cookie.
	 */
    public void clearLastLoginInfo() {
        LoginAccount lastUsedAccount = loadLastLoginAccount();

        if (lastUsedAccount == null) {
            return;
        }

        // Only non-simple accounts keep a token in LoginTokenStore; simple account tokens stay
        // with the host package or service.
        if (!lastUsedAccount.isSimpleAccount()) {
            new LoginTokenStore(context,
                    lastUsedAccount.getLoginId()).removeToken();
        }

        // The record is overwritten, not deleted: ID, associated ID, linked-account fields and
        // validity term are kept, while the type becomes 0 and the date becomes "removed".
        SharedPreferences.Editor editor = SharedPreferenceUtil.getSharedPref(
                context, "net.daum.mf.ex.login").edit();
        editor.putInt("net.daum.mf.ex.login.lastLoginType",
                0);
        editor.putString("net.daum.mf.ex.login.lastLoginDaumId",
                lastUsedAccount.getLoginId());
        editor.putString("net.daum.mf.ex.login.lastLoginAssociatedDaumId",
                lastUsedAccount.getAssociatedDaumId());
        editor.putString("net.daum.mf.login.lastLoginKakaoEmailId", 
        		lastUsedAccount.getKakaoEmailId());
        editor.putBoolean("net.daum.mf.login.lastLoginKakaoAccountLinked", 
        		lastUsedAccount.isKakaoAccountLinked());        
        editor.putString("net.daum.mf.login.date", "removed");
        editor.putLong("net.daum.mf.login.termOfLoginValidity", lastUsedAccount
                .getTermOfLoginValidity());
        editor.apply();

        // Runs after the preferences edit is queued, whether or not the account was a simple one.
        LoginCookieUtils.removeAuthCookie();
    }

	/**
	 * Writes every stored field plus the current time and, for non-simple accounts, the token; it
	 * returns true on every path.
	 */
	public boolean setLastLoginAccount(LoginAccount account, String token) {
        SharedPreferences.Editor editor = SharedPreferenceUtil.getSharedPref(
                context, "net.daum.mf.ex.login").edit();

        editor.putInt("net.daum.mf.ex.login.lastLoginType",
                account.getAccountType());
        editor.putString("net.daum.mf.ex.login.lastLoginDaumId",
                account.getLoginId());
        editor.putString("net.daum.mf.ex.login.lastLoginAssociatedDaumId",
                account.getAssociatedDaumId());
        editor.putString("net.daum.mf.login.lastLoginKakaoEmailId", 
        		account.getKakaoEmailId());
        editor.putBoolean("net.daum.mf.login.lastLoginKakaoAccountLinked", 
        		account.isKakaoAccountLinked());
        // Built per call with the default locale and time zone, giving values shaped like
        // yyyy/MM/dd HH:mm:ss.
        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        final String date = sdf.format(new Date(System.currentTimeMillis()));
        editor.putString("net.daum.mf.login.date", date);
        editor.putLong("net.daum.mf.login.termOfLoginValidity",
                account.getTermOfLoginValidity());

        Logging.debug("LoginAccountManager",
                "로컬 저장소 Account 저장 : " + account.toString());

        // Simple accounts keep no token here, so the token argument is ignored for them.
        if (!account.isSimpleAccount()) {
    		new LoginTokenStore(context, account.getLoginId()).setToken(token);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getLastLoginAccount already sees the new values.
        editor.apply();

	    return true;
    }

    /**
     * Returns the token of the given account.
     * 
     * @param account the login account
     * @return the token, never empty
     * @throws GetAuthTokenException if no token can be obtained
     */
    public String getTokenFromAccount(LoginAccount account) {

        // Types 0, 1 and 3 read the token from local storage, type 2 from the host package or
        // remote service, and any other type throws. For example, a type 2 account outside the
        // host package whose service stays unconnected after about 5 s throws
        // GetAuthTokenLoginServiceConnectException.
        String token;

        if (account == null) {
            throw new GetAuthTokenException();

        } else if (account.getAccountType() == 0
                || account.getAccountType() == 1
                || account.getAccountType() == 3) {
            // accounts whose token is kept in local storage
            SharedPreferences preferences = SharedPreferenceUtil
                    .getSharedPref(context, "net.daum.mf.ex.login");
            // Only the presence of this key is checked; its value is not returned, and the token
            // itself comes from LoginTokenStore.
            String savedToken = preferences.getString(
                    "key_token", null);

            if (TextUtils.isEmpty(savedToken)) {
            	throw new GetAuthTokenFromSharedPreferencesException();
            }

            LoginTokenStore tokenStore = new LoginTokenStore(context,
                    account.getLoginId());
            token = tokenStore.getToken();

            // An empty result from the token store is reported as a decoding failure, separate
            // from the missing-key case above.
            if (TextUtils.isEmpty(token)) {
                throw new GetAuthTokenFromSharedPreferencesDecodingException();
            }
        } else if (account.getAccountType() == 2) {

            // simple login account, held by the Daum app
            if (daumAppInstalled) {
                token = AccountManageUtils.getToken(context,
                        account.getLoginId());
            } else {
                // Blocks for up to about 5 s while waiting for the binding.
                if (!waitConnected()) {
                	throw new GetAuthTokenLoginServiceConnectException();
                }
                token = serviceClient.getToken(account.getLoginId());
            }

            if (TextUtils.isEmpty(token)) {
            	throw new GetAuthTokenFromAccountManagerException();
            }
        } else {
        	throw new GetAuthTokenByUnknownAccountException();
        }

        return token;
    }

    /**
     * @param account the login account
     * @return true if a non-empty token can be obtained for the account
     */
    public boolean isTokenValid(LoginAccount account) {
        // getTokenFromAccount throws instead of returning an empty token, so the result is true
        // whenever no GetAuthTokenException is raised; other exceptions are not caught here.
        String token = null;
        try {
            token = getTokenFromAccount(account);
        } catch (GetAuthTokenException e) {
            return false;
        }
        boolean result = true;

        if (TextUtils.isEmpty(token)) {
            result = false;
        }
        return result;
    }

    @Deprecated
    public String getPasswordFromAccount(LoginAccount account) {
        if (account.getAccountType() == 0
                || account.getAccountType() == 1) {
            LoginTokenStore tokenStore = new LoginTokenStore(context,
                    account.getLoginId());
            return tokenStore.getPassword();
        } else if (account.getAccountType() == 2) {
            String password;
            if (daumAppInstalled) {
                password = AccountManageUtils.getPassword(context,
                        account.getLoginId());
            } else {
                if (!waitConnected()) {
                    return "";
                }
                password = serviceClient
                        .getPassword(account.getLoginId());
            }
            return password;
        }

        return null;
    }

    /**
     * Saves the account again with its current token, as an auto login account
     * (type 1) or as a plain account (type 0).
     * 
     * @param account {@code LoginAccount}
     * @param isAutoLogin whether the account logs in automatically
     */
    public void updateAccount(LoginAccount account, boolean isAutoLogin) {
        // Stays empty when the lookup throws, so the account is saved with an empty token.
        String token = "";

        try {
            token = getTokenFromAccount(account);
        } catch (GetAuthTokenException e) {
        }

        // The caller's account object is changed in place. Because the type is always 0 or 1 here,
        // addAccount below always saves it as the last login account; a type 2 account has its
        // token read through the simple-account path first and is then stored locally.
        if (isAutoLogin) {
            account.setAccountType(1);
        } else {
            account.setAccountType(0);
        }

        addAccount(account, token);
    }

    /**
     * Simple login accounts are added to the Daum app's account store, all other
     * accounts are saved as the last login account.
     * 
     * @param account {@code LoginAccount}
     * @param token the account's token
     * @return {@code true} on success
     */
    public boolean addAccount(LoginAccount account, String token) {

        // Only type 2 goes to the host package or service; all other types replace the last login
        // record.
        if (account.getAccountType() == 2) {

            if (daumAppInstalled) {
                return AccountManageUtils.addAccountWithAssociatedDaumId(context,
                        account.getLoginId(), account.getAssociatedDaumId(),
                        token);
            } else {
                // Reports failure without throwing when the service cannot be reached, so
                // checkConnected in the client is never hit on this path.
                if (!waitConnected()) {
                    return false;
                }

                return serviceClient.addAccountWithAssociatedDaumId(
                        account.getLoginId(), account.getAssociatedDaumId(),
                        token);
            }
        } else {
            return setLastLoginAccount(account, token);
        }
    }

    /**
     * Stores a new token for the account, in the Daum app's account store for
     * simple login accounts and in local storage otherwise.
     * 
     * @return {@code true} on success
     */
    public boolean updateToken(LoginAccount account, String token) {

        // Same routing as addAccount; for non-simple accounts the whole last login record is
        // rewritten, not just the token.
        if (account.getAccountType() == 2) {
            if (daumAppInstalled) {
                return AccountManageUtils.updateToken(context,
                        account.getLoginId(), token);
            } else {
                if (!waitConnected()) {
                    return false;
                }
                return serviceClient.updateToken(
                        account.getLoginId(), token);
            }

        } else {
            return setLastLoginAccount(account, token);
        }
    }

    /**
     * Simple accounts take priority over the last login record; daumId must not be null once a
     * last login account exists, because equals is called on it.
     */
    public LoginAccount getAccount(String daumId) {

        LoginAccount account = getSimpleAccount(daumId);
        if (account != null) {
            return account;
        }

        account = getLastLoginAccount();
        if (account != null && daumId.equals(account.getLoginId())) {
            return account;
        }

        return null;
    }

	/**
	 * @param daumId ID
	 * @return the simple login account with the given ID, or null if there is none
	 */
    public LoginAccount getSimpleAccount(String daumId) {
        // The returned account carries only the type and ID; the associated ID is not looked up.
        if (daumAppInstalled) {
            if (AccountManageUtils.hasAccount(context, daumId)) {
                LoginAccount account = new LoginAccount();
                account.setAccountType(2);
                account.setLoginId(daumId);
                return account;
            }
        } else {
            // The short circuit calls hasAccount only after a connection exists, since the
            // client's checkConnected would otherwise throw IllegalStateException.
            if (waitConnected() && serviceClient.hasAccount(daumId)) {
                LoginAccount account = new LoginAccount();
                account.setAccountType(2);
                account.setLoginId(daumId);
                return account;
            }
        }

        return null;
    }

	/**
	 * @param daumId ID
	 * @return true if a simple login account with the given ID exists
	 */
    public boolean hasSimpleAccount(String daumId) {
        if (daumAppInstalled) {
            return AccountManageUtils.hasAccount(context, daumId);
        } else {
            return waitConnected() && serviceClient.hasAccount(daumId);
        }
    }

	/**
	 * @return true if the simple login account was removed
	 */
    public boolean removeSimpleAccount(LoginAccount account) {
        // Outside the host package the result is false when no connection can be made.
        if (daumAppInstalled) {
            return AccountManageUtils.removeAccount(context, account.getLoginId());
        } else {
        	return waitConnected() && serviceClient.removeAccount(account.getLoginId());
        }
    }

	/**
	 * @return the simple login accounts, or {@link #EMPTY_ACCOUNTS} if there are none
	 */
    public List<LoginAccount> getSimpleLoginAccounts() {

        // One extra lookup is made per ID to fill in the associated ID.
        if (daumAppInstalled) {
            List<String> accounts = AccountManageUtils.getAccounts(context);

            if (accounts == null || accounts.isEmpty()) {
                return LoginAccountManager.EMPTY_ACCOUNTS;
            }

            List<LoginAccount> daumAccounts = new ArrayList<LoginAccount>();
            for (String account : accounts) {
                String associatedDaumId = AccountManageUtils
                        .getAssociatedDaumId(context, account);
                LoginAccount daumIDAccount = new LoginAccount();
                daumIDAccount.setLoginId(account);
                daumIDAccount.setAssociatedDaumId(associatedDaumId);
                daumIDAccount.setAccountType(2);
                daumAccounts.add(daumIDAccount);
            }

            return daumAccounts;
        } else {
            if (waitConnected()) {
                // Each getAssociatedDaumId in the loop below is a separate remote call, and a
                // failed call leaves that account's associated ID null.
                List<String> accounts = serviceClient.getAccounts();

	            if (accounts == null || accounts.isEmpty()) {
					return LoginAccountManager.EMPTY_ACCOUNTS;
	            }

                List<LoginAccount> accountList = new ArrayList<LoginAccount>();
                for (String account : accounts) {
                    String associatedDaumId = serviceClient
                            .getAssociatedDaumId(account);
                    LoginAccount daumIDAccount = new LoginAccount();
                    daumIDAccount.setLoginId(account);
                    daumIDAccount.setAssociatedDaumId(associatedDaumId);
                    daumIDAccount.setAccountType(2);
                    accountList.add(daumIDAccount);
                }

                return accountList;
            } else
                return LoginAccountManager.EMPTY_ACCOUNTS;
        }
    }

	/**
	 * @return the old accounts, or {@link #EMPTY_ACCOUNTS} if there are none
	 */
    @Deprecated
    public List<LoginAccount> getOldLoginAccounts() {

        // Old accounts are built with only the ID and type 2; no associated ID is fetched.
        if (daumAppInstalled) {
            List<String> oldAccounts = AccountManageUtils.getOldAccounts(context);

            if (oldAccounts == null || oldAccounts.isEmpty()) {
                return LoginAccountManager.EMPTY_ACCOUNTS;
            }

            List<LoginAccount> accountList = new ArrayList<LoginAccount>();
            for (String account : oldAccounts) {
                LoginAccount daumIDAccount = new LoginAccount();
                daumIDAccount.setLoginId(account);
                daumIDAccount.setAccountType(2);
                accountList.add(daumIDAccount);
            }

            return accountList;
        } else {
            if (waitConnected()) {
                List<String> oldAccounts = serviceClient
                        .getOldAccounts();

	            if (oldAccounts == null || oldAccounts.isEmpty()) {
					return LoginAccountManager.EMPTY_ACCOUNTS;
	            }

                List<LoginAccount> accountList = new ArrayList<LoginAccount>();
                for (String account : oldAccounts) {
                    LoginAccount daumIDAccount = new LoginAccount();
                    daumIDAccount.setLoginId(account);
                    daumIDAccount.setAccountType(2);
                    accountList.add(daumIDAccount);
                }

                return accountList;
            } else
                return LoginAccountManager.EMPTY_ACCOUNTS;
        }
    }

	/**
	 * Binds to the LoginAccountService if needed and waits up to 5 seconds for the connection.
	 * 
	 * @return {@code true} if connected, otherwise {@code false}
	 */
    public boolean waitConnected() {

        // Fast path that skips the availability check and the wait.
        if (serviceClient.isConnected()) {
            return true;
        }

        // When simple login is unavailable, returns at once instead of waiting.
        int typeCode = LoginUtil.isSimpleLoginAvailable(context);
        if (typeCode != 0) {
            return false;
        }

        // A new bind starts only when no connection exists and no earlier bind is still pending,
        // so repeated calls do not stack bind requests.
        if (!serviceConnected && !waitingService) {
            waitingService = serviceClient.bindToLoginAccountService();
        }

        // 50 rounds of 100 ms cap the wait at about 5 s, and onConnected's notifyAll ends a round
        // early. ServiceConnection callbacks arrive on the main thread, so a wait started on the
        // main thread cannot be ended by the connection and runs the full time.
        synchronized (connectionLock) {
            // woken up early by onConnected()
            for (int i = 0; i < 50; i++) {
                if (serviceClient.isConnected()) {
                    break;
                }

                try {
                    // An interrupt is ignored and the loop simply moves on to the next round.
                    connectionLock.wait(100); // 100ms
                } catch (InterruptedException ie) {
                }
            }

            return serviceClient.isConnected();
        }
    }

    @Override
    public void onConnected() {
        synchronized (connectionLock) {
            serviceConnected = true;
            waitingService = false;
            connectionLock.notifyAll();
        }
    }

    @Override
    public void onDisconnected() {
        // Clearing both flags lets the next waitConnected or RetryBindRunnable start a new bind.
        serviceConnected = false;
        waitingService = false;
    }
}
