package net.daum.mf.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.login.common.permission.PermissionUtils;
import net.daum.mf.login.impl.DaumCookieStore;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountLinkApi;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginApi;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.core.LoginClientManager;
import net.daum.mf.login.impl.exception.GetAuthTokenException;
import net.daum.mf.login.impl.notice.LoginNoticeResourceManager;
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.util.LoginCookieUtils;
import net.daum.mf.login.util.LoginUtil;

/**
 * Daum 계정 연동 라이브러리
 * 
 */
public final class MobileLoginLibrary {

    /** MobileLoginLibrary library version */
    private static final String VERSION = "2.9.2";

    /** Singleton object */
    private static volatile MobileLoginLibrary instance = null;

    /**
     * This holds the application context, never the caller's Activity, so the long-lived singleton
     * does not keep an Activity alive. It is null before initialize() and after uninitialize().
     */
    private Context applicationContext;

    @Deprecated
    @SuppressWarnings("unused")
    private final int defaultRequestCode   = 9993;

    /**
     * Set while the library is initialized; blocks repeated calls to initialize().
     */
    private AtomicBoolean initialized      = new AtomicBoolean(false);

    /**
     * Whether kakao account linking is available. Updated in initialize() from the installed KakaoTalk version.
     */
    private AtomicBoolean kakaoAccountLinkable = new AtomicBoolean(true);

    /**
     * Get instance.
     * 
     * @return instance
     */
    public static MobileLoginLibrary getInstance() {
        // This is double-checked locking. The unsynchronized first check keeps the common path
        // lock-free, and the second check inside the lock stops two threads from each creating an
        // instance. It depends on the field being volatile, so that no thread sees a reference to
        // a partly built object.
        if (instance == null) {
            synchronized (MobileLoginLibrary.class) {
                if (instance == null) {
                    instance = new MobileLoginLibrary();
                }
            }
        }
        return instance;
    }

    private MobileLoginLibrary() {
        // manage for single instance(which uses a thread safe singleton pattern)
    }

    /**
     * Initialize library for login. <br/>
     * If you try to initialize repeatedly, the operation will be ignored. <br/>
     * 
     * @param context
     *            context of application
     * @param clientId
     *            client id
     * @exception IllegalArgumentException
     *                if context is null or clientId is empty
     */
    public final void initialize(Context context, String clientId) {

        // getAndSet makes initialization one-shot and race-free: of several concurrent or repeated
        // callers only the first sees false and runs the body, and every later call returns at
        // once until uninitialize() clears the flag. The flag is raised before the arguments are
        // checked, so the failure path below has to lower it again.
        if (this.initialized.getAndSet(true)) {
            return;
        }

        if (context == null || TextUtils.isEmpty(clientId)) {
            // Lowering the flag before throwing lets a later call with valid arguments still
            // initialize. Without this, one bad call would leave the library marked initialized
            // with no context set.
            this.initialized.set(false);
            throw new IllegalArgumentException("Null or empty parameter is not allowed.");
        }

        // check whether caller has INTERNET permission.
        PermissionUtils.checkMandatoryPermission(context, android.Manifest.permission.INTERNET);

        // set context of application.
        this.applicationContext = context.getApplicationContext();

        // In order to use context in designated component.
        LoginAccountManager.getInstance().initialize(applicationContext);
        // This is the only place clientId is handed on. Everything else receives just the
        // application context.
        LoginClientManager.getInstance().initialize(applicationContext, clientId);
        TaskManager.getInstance().initialize(applicationContext);

        // The cookie store is given the context before the cookie cleanup and KakaoTalk check
        // below.
        DaumCookieStore.setApplicationContext(applicationContext);

        // remove expired and session cookies
        CookieManager.getInstance().removeExpiredCookie();
        // Session cookies from an earlier run are removed here, so only persistent cookies can
        // count as logged in after initialize().
        CookieManager.getInstance().removeSessionCookie();

        // check whether the installed KakaoTalk version supports account linking
        this.kakaoAccountLinkable.set(isKakaoTalkVersionSupported(applicationContext));

        // Notice management data initialization
        LoginNoticeResourceManager.getInstance().initialize(applicationContext);
    }

    /**
     * Check whether the installed KakaoTalk is newer than version 5.2.2.
     * 
     * @param context
     *            Context
     * @return true if the installed version is newer, or if KakaoTalk is not installed or the check failed
     */
    private static boolean isKakaoTalkVersionSupported(Context context) {
        // Starts as true, so the result stays true when KakaoTalk is not found among the listed
        // packages, or when anything below throws, including a missing versionName or a segment
        // that is not a number.
        boolean result = true;
        try {
            PackageManager pkgManager = context.getPackageManager();
            // Every package visible to this app is listed and scanned in order. A KakaoTalk
            // package that is not visible here is treated like one that is not installed, and the
            // result is true.
            List<PackageInfo> packageInfoList = pkgManager.getInstalledPackages(0);
            for (PackageInfo pkgInfo : packageInfoList) {
                if (pkgInfo.packageName.equals("com.kakao.talk")) {
                    String myVersion = pkgInfo.versionName;
                    String minVersion = "5.2.2";
                    // split takes a regex, so the dot must be escaped. An unescaped "." would
                    // match every character and produce an empty array.
                    String[] myVersionArray = myVersion.split("\\.");
                    String[] minVersionArray = minVersion.split("\\.");
                    int myVersionLength = myVersionArray.length;
                    int minVersionLength = minVersionArray.length;
                    // Segments are compared only over the shorter of the two lengths, and the
                    // length difference breaks a tie afterwards.
                    int loop = myVersionLength < minVersionLength ? myVersionLength : minVersionLength;
                    int versionResult = 0;
                    for (int i = 0; i < loop; i++) {
                        // Segments are compared as integers, not as text, so "5.10" is newer than
                        // "5.2.2" because 10 > 2, although "10" sorts before "2" as a string. A
                        // segment such as "2a" makes parseInt throw, which is caught below and
                        // leaves the result true.
                        if (Integer.parseInt(myVersionArray[i]) > Integer.parseInt(minVersionArray[i])) {
                            versionResult = 1;
                            break;
                        }
                        if (Integer.parseInt(myVersionArray[i]) < Integer.parseInt(minVersionArray[i])) {
                            versionResult = -1;
                            break;
                        }
                    }
                    if (versionResult == 0) {
                        if (myVersionLength > minVersionLength) {
                            versionResult = 1;
                        }
                        if (myVersionLength < minVersionLength) {
                            versionResult = -1;
                        }
                    }
                    // The check is strictly greater, so exactly "5.2.2" gives false. Only a
                    // version newer than the minimum enables linking.
                    result = versionResult > 0;
                    // Package names are unique, so the scan stops at the first match.
                    break;
                }
            }
        } catch (Exception e) {
            // The error is only logged. result keeps its last value, which is true unless the
            // assignment above already ran.
            Logging.error(null, e);
        }
        return result;
    }

    /**
     * Get kakao account linkable flag value.
     * 
     * @return kakao account linkable flag value
     */
    public final boolean isKakaoAccountLinkable() {
        return this.kakaoAccountLinkable.get();
    }

    /**
     * Get context of library.
     * 
     * @return context of library(application)
     */
    public final Context getContext() {
        return this.applicationContext;
    }

    /**
     * Uninitialize library for login. <br/>
     * It is a behavior to free occupied resources of library. <br/>
     */
    public final void uninitialize() {

        // These three managers are shut down in the reverse of the order initialize() set them up.
        TaskManager.getInstance().uninitialize();
        LoginClientManager.getInstance().uninitialize();
        LoginAccountManager.getInstance().uninitialize();

        // Clearing the flag allows initialize() to run in full again, including a fresh KakaoTalk
        // version check. Until then getContext() returns null.
        this.initialized.set(false);
        if (this.applicationContext != null) {
            this.applicationContext = null;
        }
    }

    /**
     * Create new UI helper instance by setting listener for handling web form login. <br/>
     * 
     * @param listener
     *            listener for helper
     * @return helper instance
     * @exception IllegalArgumentException
     *                if listener is null
     */
    public final LoginUiHelper newLoginUiHelper(LoginUiHelper.LoginUiHelperListener listener) {

        // A null listener is rejected here, before any helper is built.
        if (listener == null) {
            throw new IllegalArgumentException("Null or empty parameter is not allowed.");
        }

        // Each call builds a new helper bound to the given listener. Helpers are not shared or
        // cached.
        return new LoginUiHelper(listener);
    }

    /**
     * Check if it is logged in by checking login cookie.
     * 
     * @return is logged in or not
     */
    public final boolean isCookieLogIn() {
        return getLoginStatus().isLoggedIn();
    }

    /**
     * Check if it is setting auto-login or not.
     * 
     * @return is setting auto-login or not
     */
    public final boolean isAutoLogin() {
        return getLoginStatus().isAutoLogin();
    }

    /**
     * Check if it has any login information.
     * 
     * @return has any login information or not
     */
    public final boolean hasLoginInfo() {

        // In case of logged in or having login information for auto-login,
        // consider the detector has login information.
        LoginStatus status = getLoginStatus();
        // The result is true when either the cookies show a login or the account is set for
        // auto-login. Either one alone is enough.
        return (status.isLoggedIn() || status.isAutoLogin());
    }

    /**
     * Get login id of current user.
     * 
     * @return login id of current user
     */
    public final String getLoginId() {
        return getLoginStatus().getLoginId();
    }

    /**
     * Start browser for daum login with popup window. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param listener
     *            listener for response to begin login processing
     */
    public final void startSimpleLoginActivity(Activity activity, LoginListener listener) {
        // This overload always shows the popup window first.
        startSimpleLoginActivity(activity, listener, true);
    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param listener
     *            listener for response to begin login processing
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginActivity(Activity activity, LoginListener listener, boolean usePopupWindow) {
        // Each request uses its own API object bound to this call's listener.
        LoginApi login = new LoginApi(listener);
        login.startSimpleLoginActivity(activity, usePopupWindow);
    }

    /**
     * Start browser for daum login with popup window. <br/>
     * 
     * @param activity
     *            activity to start login browser
     */
    public final void startSimpleLoginActivity(Activity activity) {
        // This overload always shows the popup window first and passes no listener.
        startSimpleLoginActivity(activity, true);
    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginActivity(Activity activity, boolean usePopupWindow) {
        // Built without a per-call listener.
        LoginApi login = new LoginApi();
        login.startSimpleLoginActivity(activity, usePopupWindow);
    }

    /**
     * Start browser for daum login with popup window. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param listener
     *            listener for response to begin login processing
     */
    public final void startSimpleLoginActivity(Fragment fragment, LoginListener listener) {
        // This overload always shows the popup window first.
        startSimpleLoginActivity(fragment, listener, true);
    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param listener
     *            listener for response to begin login processing
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginActivity(Fragment fragment, LoginListener listener, boolean usePopupWindow) {
        LoginApi login = new LoginApi(listener);
        login.startSimpleLoginActivity(fragment, usePopupWindow);
    }

    /**
     * Start browser for daum login with popup window. <br/>
     * 
     * @param fragment
     *            caller fragment
     */
    public final void startSimpleLoginActivity(Fragment fragment) {
        // This overload always shows the popup window first and passes no listener.
        startSimpleLoginActivity(fragment, true);
    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginActivity(Fragment fragment, boolean usePopupWindow) {
        LoginApi login = new LoginApi();
        login.startSimpleLoginActivity(fragment, usePopupWindow);
    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param listener
     *            listener for login result
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginActivity(Activity activity, LoginListener listener, String continueUrl) {
        LoginApi login = new LoginApi(listener);
        login.startLoginActivity(activity, continueUrl);

    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginActivity(Activity activity, String continueUrl) {
        LoginApi login = new LoginApi();
        login.startLoginActivity(activity, continueUrl);

    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param listener
     *            listener for login result
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginActivity(Fragment fragment, LoginListener listener, String continueUrl) {
        LoginApi login = new LoginApi(listener);
        login.startLoginActivity(fragment, continueUrl);

    }

    /**
     * Start browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginActivity(Fragment fragment, String continueUrl) {
        LoginApi login = new LoginApi();
        login.startLoginActivity(fragment, continueUrl);

    }

    /**
     * Auto-sign-in processing. <br/>
     */
    public final void startAutoLogin() {
        LoginApi login = new LoginApi();
        login.startAutoLogin();
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param autoLoginListener
     *            listener for auto-login processing
     */
    @Deprecated
    public final void startAutoLogin(final AutoLoginListener autoLoginListener) {
        // onAutoLoginStart is called synchronously with the status from before the attempt, before
        // any auto-login work begins.
        autoLoginListener.onAutoLoginStart(getLoginStatus());
        startAutoLogin(new SimpleLoginListener() {

            @Override
            public void onLoginFail(int errorType, String errorMsg) {
                autoLoginListener.onAutoLoginFail(errorType, errorMsg);
            }

            @Override
            public void onLoginSuccess(LoginStatus loginStatus) {
                autoLoginListener.onAutoLoginSuccess(loginStatus);
            }

        });
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param listener
     *            listener for auto-login processing
     */
    public final void startAutoLogin(LoginListener listener) {
        LoginApi login = new LoginApi(listener);
        login.startAutoLogin();
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param autoLoginListener
     *            listener for auto-login processing
     * @param continueUrl
     *            continueUrl
     */
    @Deprecated
    public final void startAutoLogin(final AutoLoginListener autoLoginListener, String continueUrl) {
        // onAutoLoginStart is called synchronously with the status from before the attempt, before
        // the auto-login with continueUrl begins.
        autoLoginListener.onAutoLoginStart(getLoginStatus());
        startAutoLogin(new SimpleLoginListener() {

            @Override
            public void onLoginSuccess(LoginStatus loginStatus) {
                autoLoginListener.onAutoLoginSuccess(loginStatus);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                autoLoginListener.onAutoLoginFail(errorCode, errorMessage);
            }
        }, continueUrl);
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param listener
     *            listener for auto-login processing
     * @param continueUrl
     *            continueUrl
     */
    public final void startAutoLogin(LoginListener listener, String continueUrl) {
        LoginApi login = new LoginApi(listener);
        login.startAutoLogin(continueUrl);
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param continueUrl
     *            continueUrl
     */
    public final void startAutoLogin(String continueUrl) {
        LoginApi login = new LoginApi();
        login.startAutoLogin(continueUrl);
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param autoLoginListener
     *            listener for auto-login processing
     * @param continueUrl
     *            continueUrl
     * @param redirectUrl
     *            redirectUrl
     */
    @Deprecated
    public final void startAutoLogin(final AutoLoginListener autoLoginListener, String continueUrl, String redirectUrl) {
        // onAutoLoginStart is called synchronously with the status from before the attempt, before
        // the auto-login with continueUrl and redirectUrl begins.
        autoLoginListener.onAutoLoginStart(getLoginStatus());
        startAutoLogin(new SimpleLoginListener() {

            @Override
            public void onLoginSuccess(LoginStatus loginStatus) {
                autoLoginListener.onAutoLoginSuccess(loginStatus);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                autoLoginListener.onAutoLoginFail(errorCode, errorMessage);
            }
        }, continueUrl, redirectUrl);
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param listener
     *            listener for auto-login processing
     * @param continueUrl
     *            continueUrl
     * @param redirectUrl
     *            redirectUrl
     */
    public final void startAutoLogin(LoginListener listener, String continueUrl, String redirectUrl) {
        LoginApi login = new LoginApi(listener);
        login.startAutoLogin(continueUrl, redirectUrl);
    }

    /**
     * Auto-sign-in processing. <br/>
     * 
     * @param continueUrl
     *            continueUrl
     * @param redirectUrl
     *            redirectUrl
     */
    public final void startAutoLogin(String continueUrl, String redirectUrl) {
        LoginApi login = new LoginApi();
        login.startAutoLogin(continueUrl, redirectUrl);
    }

    /**
     * Change the mode for auto-login. <br/>
     */
    public final boolean changeAutoLoginMode(boolean autoLogin) {
        LoginApi login = new LoginApi();
        return login.changeAutoLoginMode(autoLogin);
    }

    /**
     * Check if any account has been saved with the input signIn ID.
     * 
     * @param signInId
     *            signIn ID
     * @return is account saved for the input signIn ID
     */
    public final boolean hasSimpleLoginAccount(String signInId) {
        // A saved account exists exactly when the lookup returns non-null. There is no further
        // check.
        return LoginAccountManager.getInstance().getSimpleAccount(signInId) != null;
    }

    /**
     * Start logout processing. <br/>
     * 
     * @param activity
     *            activity
     * @param listener
     *            listener for logout processing
     */
    public final void startLogout(Activity activity, LoginListener listener) {
        LoginApi login = new LoginApi(listener);
        // This overload always passes true for openBrowser.
        login.startLogout(activity, true);
    }

    /**
     * Start logout processing. <br/>
     * 
     * @param activity
     *            activity
     */
    public final void startLogout(Activity activity) {
        LoginApi login = new LoginApi();
        // This overload always passes true for openBrowser and has no per-call listener.
        login.startLogout(activity, true);
    }

    public final void startLogout(Activity activity, LoginListener listener, boolean openBrowser) {
        LoginApi login = new LoginApi(listener);
        login.startLogout(activity, openBrowser);
    }

    public final void startLogout(Activity activity, boolean openBrowser) {
        LoginApi login = new LoginApi();
        login.startLogout(activity, openBrowser);
    }

    /**
     * Get login cookie list. <br/>
     * 
     * @return array list for login cookies
     */
    public final ArrayList<String> getCookieList() {
        // String.split drops trailing empty entries. Any spaces that follow a ";" in the cookie
        // string are kept at the start of the next entry.
        return new ArrayList<String>(Arrays.asList(LoginCookieUtils.getLoginCookies().split(";")));
    }

    /**
     * Get login cookie string. <br/>
     * 
     * @return login cookie string
     */
    public final String getCookieString() {
        return LoginCookieUtils.getLoginCookies();
    }

    /**
     * Get login status of current user. <br/>
     * If there is no last login account, returned LoginStatus is the empty login status. <br/>
     * 
     * @return login status of current user
     */
    public final LoginStatus getLoginStatus() {
        // The result is never null. Without a last account a shared empty status is returned, so
        // callers such as isCookieLogIn() and hasLoginInfo() need no null check.
        LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();

        LoginStatus loginStatus = null;
        if (loginAccount != null) {
            loginStatus = new LoginStatus(loginAccount);
            Logging.debug("MobileLoginLibrary", "loginAccount : " + loginStatus.getLoginAccount().toString());
            // The logged-in state comes from the current login cookies, not from the stored
            // account. A saved account whose cookies are gone therefore reports as not logged in.
            loginStatus.setLoggedIn(LoginCookieUtils.isLoggedIn());
        } else {
            // The same empty status is used for every caller without a last account.
            loginStatus = LoginStatus.getEmptyLoginStatus();
        }

        return loginStatus;
    }

    /**
     * Get last logged in account info.
     * 
     * @return Last logged in account.
     */
    public final LoginAccount getLastLoginAccount() {
        return LoginAccountManager.getInstance().getLastLoginAccount();
    }

    /**
     * Get last login account info with its token. <br/>
     * 
     * @return last login account string followed by ",token=" and the token
     */
    public final String getLoginAccountInfo() {
        LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
        if (loginAccount == null) {
            return null;
        }

        // getTokenFromAccount returns an empty string when the token lookup fails, so the token
        // part is then empty rather than the call throwing.
        String token = (String) getTokenFromAccount(loginAccount);

        StringBuilder lastAccountInfo = new StringBuilder();
        lastAccountInfo.append(loginAccount.toString());
        lastAccountInfo.append(",");
        lastAccountInfo.append("token");
        lastAccountInfo.append("=");
        lastAccountInfo.append(token);

        // The shape is the account's toString() followed by ",token=" and the token. For example,
        // an account printing as "id=abc" with token "xyz" gives "id=abc,token=xyz".
        return lastAccountInfo.toString();
    }

    /**
     * update account info stored at account manager. <br/>
     * 계정 정보 및 auth 정보 등을 업데이트 함. <br/>
     * 
     * @param account
     *            account to update
     * @param newLogin
     *            whether or not logged in as a new one
     */
    public final void updateAccount(LoginAccount account, boolean newLogin) {
        LoginAccountManager.getInstance().updateAccount(account, newLogin);
    }

    /**
     * Get simple account matched with account name.
     * 
     * @param accountName
     *            accountName or LoginID
     * @return simple account, that could be null
     */
    public final LoginAccount getSimpleAccount(String accountName) {
        return LoginAccountManager.getInstance().getSimpleAccount(accountName);
    }

    /**
     * Migration 전 간편 계정(acid, talk_* account type) 리스트를 가져옴 <br/>
     * 
     * @return talk / acid account list
     */
    public final List<LoginAccount> getOldLoginAccounts() {
        return LoginAccountManager.getInstance().getOldLoginAccounts();
    }

    /**
     * GetAuthTokenException is swallowed, and an empty string is returned in its place. Callers
     * cannot tell a failed lookup from an empty token. The value held is always a String, which
     * the cast in getLoginAccountInfo() relies on.
     */
    public final CharSequence getTokenFromAccount(LoginAccount account) {

        String freshToken = "";
        try {
            freshToken = LoginAccountManager.getInstance().getTokenFromAccount(account);
        } catch (GetAuthTokenException e) {
            // ignore
        }

        return freshToken;
    }

    /**
     * 로그인 정보를 초기화 함
     */
    public final void clearLastLoginInfo() {
        LoginAccountManager.getInstance().clearLastLoginInfo();
    }

    /**
     * Get account list for simple login enabled from account manager. <br/>
     * 
     * @return account list for simple login enabled
     */
    public final List<LoginAccount> getSimpleLoginAccounts() {
        return LoginAccountManager.getInstance().getSimpleLoginAccounts();
    }

    /**
     * Check if urlString can be login url or not.
     * 
     * @param urlString
     *            url string
     * @return true if urlString can be login url. false otherwise.
     */
    @Deprecated
    public final boolean isLoginUrl(String urlString) {
        return LoginUtil.isLoginUrl(urlString);
    }

    /**
     * Sync login status with cookies. <br/>
     * 
     * @param listener
     *            LoginListener
     */
    public final void syncLoginStatusWithCookies(LoginListener listener) {
        LoginApi login = new LoginApi(listener);
        login.syncLoginStatusWithCookies();
    }

    /**
     * Sync login status with cookies. <br/>
     */
    public final void syncLoginStatusWithCookies() {
        LoginApi login = new LoginApi();
        login.syncLoginStatusWithCookies();
    }

    /**
     * Add login listener.<br/>
     * 
     * @param listener
     *            listener for login result
     */
    public final void addLoginListener(LoginListener listener) {
        LoginListenerManager.getInstance().addLoginListener(listener);
    }

    /**
     * Remove login listener previously added.<br/>
     * 
     * @param listener
     *            listener for login result
     */
    public final void removeLoginListener(LoginListener listener) {
        LoginListenerManager.getInstance().removeLoginListener(listener);
    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param listener
     *            listener for response to begin login processing
     * @param externalLinkAccounts
     *            external linkable account information
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginLinkActivity(Activity activity, LoginAccountLinkListener listener, List<String> externalLinkAccounts,
            boolean usePopupWindow) {
        LoginAccountLinkApi api = new LoginAccountLinkApi(listener);
        api.startLoginAccountLinkActivity(activity, externalLinkAccounts, usePopupWindow);
    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param externalLinkAccounts
     *            external linkable account information
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginLinkActivity(Activity activity, List<String> externalLinkAccounts, boolean usePopupWindow) {
        LoginAccountLinkApi api = new LoginAccountLinkApi();
        api.startLoginAccountLinkActivity(activity, externalLinkAccounts, usePopupWindow);
    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param listener
     *            listener for response to begin login processing
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginLinkActivity(Activity activity, LoginAccountLinkListener listener, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi(listener);
        api.startLoginLinkActivity(activity, continueUrl);

    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param activity
     *            activity to start login browser
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginLinkActivity(Activity activity, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi();
        api.startLoginLinkActivity(activity, continueUrl);

    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param listener
     *            listener for response to begin login processing
     * @param externalLinkAccounts
     *            external linkable account information
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginLinkActivity(Fragment fragment, LoginAccountLinkListener listener,
            List<String> externalLinkAccounts, boolean usePopupWindow) {
        LoginAccountLinkApi api = new LoginAccountLinkApi(listener);
        api.startLoginAccountLinkActivity(fragment, externalLinkAccounts, usePopupWindow);
    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param externalLinkAccounts
     *            external linkable account information
     * @param usePopupWindow
     *            whether or not to show popup window before login window
     */
    public final void startSimpleLoginLinkActivity(Fragment fragment, List<String> externalLinkAccounts, boolean usePopupWindow) {
        LoginAccountLinkApi api = new LoginAccountLinkApi();
        api.startLoginAccountLinkActivity(fragment, externalLinkAccounts, usePopupWindow);
    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param listener
     *            listener for login result
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginLinkActivity(Fragment fragment, LoginAccountLinkListener listener, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi(listener);
        api.startLoginLinkActivity(fragment, continueUrl);

    }

    /**
     * Start account link browser for daum login. <br/>
     * 
     * @param fragment
     *            caller fragment
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginLinkActivity(Fragment fragment, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi();
        api.startLoginLinkActivity(fragment, continueUrl);

    }

    /**
     * Attempt to login with a link token.
     * 
     * @param listener
     *            listener for account link result
     * @param externalJsonToken
     *            external json token
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginWithLinkToken(LoginAccountLinkListener listener, String externalJsonToken, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi(listener);
        api.startLoginWithLinkToken(externalJsonToken, continueUrl);
    }

    /**
     * Attempt to login with a link token.
     * 
     * @param externalJsonToken
     *            external json token
     * @param continueUrl
     *            returned url Link
     */
    public final void startLoginWithLinkToken(String externalJsonToken, String continueUrl) {
        LoginAccountLinkApi api = new LoginAccountLinkApi();
        api.startLoginWithLinkToken(externalJsonToken, continueUrl);

    }

    /**
     * Get valid cookies stored locally for the url.
     * 
     * @return local cookie list
     */
    public final ArrayList<String> getLocalCookieList(String url) {
        return DaumCookieStore.getValidCookies(url);
    }

    /**
     * Add login Account Link listener.<br/>
     * 
     * @param listener
     *            listener for account link result
     */
    public final void addLoginAccountLinkListener(LoginAccountLinkListener listener) {
        LoginListenerManager.getInstance().addLoginAccountLinkListener(listener);
    }

    /**
     * Remove login Account Link listener previously added.<br/>
     * 
     * @param listener
     *            listener for account link result
     */
    public final void removeLoginAccountLinkListener(LoginAccountLinkListener listener) {
        LoginListenerManager.getInstance().removeLoginAccountLinkListener(listener);
    }

    /**
     * Add kakao Account Link listener.<br/>
     * 
     * @param listener
     *            listener for kakao account link result
     */
    public final void addKakaoAccountLinkListener(LoginKakaoAccountLinkListener listener) {
        LoginListenerManager.getInstance().addKakaoAccountLinkListener(listener);
    }

    /**
     * Remove kakao Account Link listener previously added.<br/>
     * 
     * @param listener
     *            listener for kakao account link result
     */
    public final void removeKakaoAccountLinkListener(LoginKakaoAccountLinkListener listener) {
        LoginListenerManager.getInstance().removeKakaoAccountLinkListener(listener);
    }

    /**
     * Start kakao account link. If logged in, the account link start activity is opened,
     * otherwise the account link activity.
     * 
     * @param activity
     *            caller activity
     * @param redirectUrl
     *            redirect url
     * @param listener
     *            listener for login result
     */
    public final void startKakaoAccountLink(Activity activity, String redirectUrl, LoginListener listener) {
    	
        // A fresh internal API object is built for each call and bound to this call's listener.
        LoginApiInternal api = new LoginApiInternal(listener);
        LoginStatus status = getLoginStatus();
        // The branch depends on cookie login state. A logged-in user gets the link start activity,
        // and anyone else gets the link activity. Both receive the same redirectUrl and listener.
        if(status.isLoggedIn()){
        	api.startKakaoAccountLinkStartActivity(activity, redirectUrl);
        } else {
        	api.startKakaoAccountLinkActivity(activity, redirectUrl);
        }
    }

    /**
     * Get version of library.
     * 
     * @return library version
     */
    public final String getVersion() {
        // This is a fixed constant and does not change after initialize().
        return VERSION;
    }
}
