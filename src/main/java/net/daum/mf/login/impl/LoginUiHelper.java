/*
 * Connects a login screen to TaskManager: each start method registers this helper as a TaskManager
 * listener and then starts the matching task. The result returns through onSucceeded or onFailed,
 * which unregister the helper and forward the result to the LoginUiHelperListener. A success with
 * login action 2, when account-link mode is off, also starts the session extender with the
 * returned validity term.
 */
package net.daum.mf.login.impl;

import android.app.Activity;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.impl.exception.GetAuthTokenException;
import net.daum.mf.login.impl.tasks.TaskManager;

public class LoginUiHelper implements LoginClientListener {
    /**
     * Implemented by the UI to receive results; getLoginActivity is not called in this class.
     */
    public interface LoginUiHelperListener {
        Activity getLoginActivity();

        void onSuccessLoginUi(LoginClientResult result);

        void onFailureLoginUi(LoginErrorResult errorResult);
    }

    /**
     * Set through seAccountLink; when true, a successful login does not start the session
     * extender.
     */
    private boolean isAccountLinked;

    private LoginUiHelperListener listener;

    public LoginUiHelper(LoginUiHelperListener listener) {
        this.listener = listener;
    }

    public void seAccountLink(boolean isAccountLink) {
        this.isAccountLinked = isAccountLink;
    }

    //getLastLoginId
    /**
     * 가장 마지막으로 사용된 ID를 반환한다.
     */
    public String getLastLoginId() {
        LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
        if (loginAccount != null)
            return loginAccount.getLoginId();
        else
            return null;
    }

    //login
    /**
     * 로그인을 시도한다.
     */
    public void startLogin(String id, String password, boolean needAccountLink, boolean needAutoLogin, boolean needSaveId) {
        // Registration comes first so this helper is already listening when the task can report
        // its result.
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startLogin(id, password, needAccountLink, needAutoLogin, needSaveId);
    }


    public void startAddSimpleLoginAccount(String id, String password) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startAddSimpleAccount(id, password);
    }

    /**
     * 특정 계정으로 로그인 한다.
     */
    public void startLogin(LoginAccount loginAccount) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startLogin(loginAccount);
    }

    public void startLoginAccountLink(LoginAccount loginAccount) {
        // If the token lookup throws GetAuthTokenException, an empty string is passed as the
        // previous token.
        String prevAuthtoken = "";
        try {
            prevAuthtoken = LoginAccountManager.getInstance().getTokenFromAccount(loginAccount);
        } catch (GetAuthTokenException e) {
            //NOP
        }
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startLoginAccountLink(loginAccount, prevAuthtoken);
    }

    //logout
    /**
     * 로그아웃 한다.
     */
    public void startLogout() {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startLogout();
    }

    public void startLogoutAndRemoveSimpleAccount(String userId) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startLogoutAndRemoveSimpleAccount(userId);
    }

    public void startRemoveSimpleAccount(String accountId) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startRemoveSimpleAccount(accountId);
    }

    public void startKakaoAuthToken(String kakaoAccessToken) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startKakaoAuthToken(kakaoAccessToken);
    }

    @Override
    public void onSucceeded(LoginClientResult result) {
        // Unregistering on each result means one start call delivers one result, and every start
        // method registers again.
        TaskManager.getInstance().removeListener(this);

        if (listener != null)
            listener.onSuccessLoginUi(result);

        // Runs after the UI callback and only for login action 2 when account-link mode is off,
        // passing the server's validity term on to the extender.
        if (result.getLoginAction() == 2 && !isAccountLinked) {
            long termOfLoginValidity = result.getTermOfLoginValidity();
            TaskManager.getInstance().startLoginSessionExtender(termOfLoginValidity);
        }
    }

    @Override
    public void onFailed(LoginClientResult result) {
        TaskManager.getInstance().removeListener(this);
        if (listener != null) {
            // Converts the raw client result to a LoginErrorResult before passing it to the UI.
            LoginErrorResult loginErrorResult = LoginErrorResult.getLoginErrorResult(result);
            listener.onFailureLoginUi(loginErrorResult);
        }
    }

    @Deprecated
    public void startMigratoin(List<String> accountIds) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().startMigration(accountIds);
    }

    /**
     * 로그인 시도 중인 것을 취소한다.
     */
    public boolean cancelTask() {
        // Unregistering before cancelling means the UI gets no callback for the cancelled task;
        // the return value is whatever TaskManager.cancelTask reports.
        TaskManager.getInstance().removeListener(this);
        return TaskManager.getInstance().cancelTask();
    }

    /**
     * image and etc are passed unchanged to the cookie-based login.
     */
    public void syncLoginStatusWithCookies(int image, String etc) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().loginWithCurrentCookie(image, etc);
    }

    /**
     * 카카오 로그인 실행 결과 authtoken을 전달해 로그인 한다.
     */
    public void syncLoginStatusWithKakaoLoginResult(String authToken) {
        TaskManager.getInstance().addListener(this);
        TaskManager.getInstance().loginWithKakaoLoginResult(authToken);
    }

}
