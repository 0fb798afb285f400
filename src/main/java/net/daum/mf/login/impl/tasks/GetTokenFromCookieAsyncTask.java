/*
 * Requests a login token using the current cookies. On error code 0 it saves the account under a
 * chosen type, marks TaskManager logged in and updates the last-login timestamp. Afterwards,
 * whenever a Kakao web login API is given, it calls that API and stores the returned Kakao cookies
 * in CookieManager. The three steps run in separate try blocks, so a failure in account saving or
 * in the Kakao step never changes the returned result. The Kakao step runs even when the token
 * request failed. onPostExecute sends the result to the listener.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.kakao.KakaoCookieHandler;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;

/**
 * 쿠키로 로그인 결과를 얻어 오는 Task.
 */
public class GetTokenFromCookieAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
    private LoginClientListener listener;
    private LoginClient loginClient;

    /**
     * -1 means no type was given, and the type is then picked from the stored accounts and cookies
     * instead.
     */
    private int loginType = -1;
    /**
     * Optional; when it is empty or null, the Kakao cookie step is skipped.
     */
    private String kakaoWebLoginApi;

    public GetTokenFromCookieAsyncTask(LoginClient loginClient, LoginClientListener listener, int loginType, String kakaoWebLoginApi) {
        this.loginClient = loginClient;
        this.listener = listener;
        this.loginType = loginType;
        this.kakaoWebLoginApi = kakaoWebLoginApi;
    }

    protected LoginClientResult doInBackground(String... unused) {
        LoginClientResult result = null;
        try {
            result = loginClient.requestTokenFromCookie();
        } catch (Exception e) {
            // A request that throws is reported to the listener as a failure (code 2).
            result = LoginClientResult.getErrorResult(LoginClientResult.LOGIN_ACTION_GET_TOKEN_FROM_COOKIE,
                    2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
        }

        try {
            // If the client returned null, this line throws and the failure is ignored. Null is
            // then returned, and onPostExecute notifies no one.
            String loginId = result.getLoginId();
            if (result.getErrorCode() == 0) {
                LoginAccountManager accountManager = LoginAccountManager.getInstance();
                // Read before any save, so the comparison below uses the account that was last
                // before this login.
                LoginAccount currentUser = accountManager.getLastLoginAccount();

                if (loginType != -1) { // 외부에서 로그인타입을 전달한 경우
                    saveAccount(result, loginType);
                } else { // 외부에서 로그인타입을 전달하지 않은 경우
                    // An existing simple account is updated in place and keeps its type; its token
                    // is refreshed and it becomes the last login account.
                    if (accountManager.hasSimpleAccount(loginId)) { // 저장된 simple account 가 존재하는 경우
                        LoginAccount simpleAccount = accountManager.getSimpleAccount(result.getLoginId());
                        simpleAccount.setAssociatedDaumId(result.getAssociatedDaumId());
                        simpleAccount.setKakaoAccountLinked(result.isKakaoAccountLinked());
                        simpleAccount.setKakaoEmailId(result.getKakaoEmailId());
                        simpleAccount.setTermOfLoginValidity(result.getTermOfLoginValidity());

                        String token = result.getToken();
                        accountManager.updateToken(simpleAccount, token);
                        accountManager.setLastLoginAccount(simpleAccount, token);
                    } else {
                        // 자동로그인 쿠키가 있거나 마지막 로그인 계정과 같으면 타입 1, 아니면 타입 0 으로 저장한다.
                        boolean convert2SimpleAccount = (LoginCookieUtils.hasAutoLoginCookies() || (currentUser != null && TextUtils.equals(loginId, currentUser.getLoginId())));
                        // For example, with no stored simple account, no auto-login cookies, a
                        // last account id of a and a result id of a, the account is saved as type
                        // 1; with a last id of b, it is saved as type 0.
                        if (convert2SimpleAccount) {
                            saveAccount(result, 1);
                        } else {
                            saveAccount(result, 0);
                        }
                    }
                }

                TaskManager.getInstance().setLoggedIn(true);
                LoginCookieUtils.updateLastLoginTimestamp();
            }
        } catch (Exception e) {
            // 실패는 무시한다.
        }
        
        
        try {
		        if (!TextUtils.isEmpty(kakaoWebLoginApi)) {
		        		// kakao login cookie 설정을 위해 API 호출.
		        		LoginClientResult kakaoLoginResult = loginClient.requestKakaoWebLogin(kakaoWebLoginApi, null);
		            if (kakaoLoginResult.getErrorCode() == 0) {
		                List<Header> headers = kakaoLoginResult.getLoginCookies();
		                if (headers != null) {
		                		KakaoCookieHandler.setKakaoLoginCookies(headers);

		                		// Flushes the newly stored cookies through CookieSyncManager, and
		                		// only when a header list was returned.
		                		CookieSyncManager.getInstance().sync();
		                }
		            }
		        }
        } catch (Exception e) {
            // 실패는 무시한다.
        }
        
        return result;
    }

    /**
     * Builds a new account from the result's fields, adds it with the token and then makes it the
     * last login account.
     */
    private static void saveAccount(LoginClientResult result, int accountType) {
        LoginAccountManager accountManager = LoginAccountManager.getInstance();
        String token = result.getToken();
        LoginAccount account = new LoginAccount();
        account.setLoginId(result.getLoginId());
        account.setAssociatedDaumId(result.getAssociatedDaumId());
        account.setKakaoEmailId(result.getKakaoEmailId());
        account.setAccountType(accountType);
        account.setKakaoAccountLinked(result.isKakaoAccountLinked());
        account.setTermOfLoginValidity(result.getTermOfLoginValidity());

        accountManager.addAccount(account, token);
        accountManager.setLastLoginAccount(account, token);
    }

    @Override
    protected void onPostExecute(LoginClientResult result) {
        if (result != null) {
            if (result.getErrorCode() == 0) {
                listener.onSucceeded(result);

            } else {
                listener.onFailed(result);
            }
        }
    }
}
