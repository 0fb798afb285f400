/*
 * Background task that either logs in with an auth token or requests a link token for an account,
 * chosen by the simpleLogin flag. On success it stores the returned cookies as login cookies and
 * in DaumCookieStore under the account's login id. onPostExecute then passes the result to the
 * listener's onSucceeded or onFailed on the UI thread.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.DaumCookieStore;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;

public class GetLinkTokenAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
    LoginClientListener listener;
    LoginClient loginClient;
    private String authToken;
    private LoginAccount account;
    private boolean mailAppLogin;

    public GetLinkTokenAsyncTask(LoginClient loginClient, LoginAccount account, String authToken, LoginClientListener listener, boolean simpleLogin) {
        this.loginClient = loginClient;
        this.listener = listener;
        this.account = account;
        this.authToken = authToken;
        // The constructor's simpleLogin argument becomes the flag that selects the login path in
        // doInBackground.
        this.mailAppLogin = simpleLogin;
    }

    protected LoginClientResult doInBackground(String... unused) {
        LoginClientResult mailAppResult = null;
        try {

            if (mailAppLogin == true) {
                mailAppResult = loginClient.login(account.getLoginId(), authToken);

                // The login result is retagged with action 6 before it is returned, while link
                // token results keep the action the client gave them.
                mailAppResult.setLoginAction(6);
            } else {
                mailAppResult = loginClient.requestLinkToken(account.getLoginId(), authToken);
            }

            // Cookies are saved only for error code 0 with a non-null cookie list; any other
            // result passes through unchanged. The same header list goes first to the login cookie
            // store and then to the per-account DaumCookieStore.
            if (mailAppResult.getErrorCode() == 0) {
                List<Header> cookies = mailAppResult.getLoginCookies();
                if (cookies != null) {
                    LoginCookieUtils.setLoginCookies(cookies);
                    DaumCookieStore.writeDaumCookieStore(account.getLoginId(), cookies);

                }
            }
            return mailAppResult;
        } catch (Exception e) {
            // Any exception is logged and falls through to the error result below, including one
            // raised when the client returns null.
            Logging.error("GetLinkTokenAsyncTask", mailAppLogin ? "mailApp authToken Error occured." : "mailApp exchangeAuthToken Error occured.", e);
        }
        // A request that threw is reported to the listener as a failure (code 2), under the
        // action of the request that was made.
        return LoginClientResult.getErrorResult(mailAppLogin ? LoginClientResult.LOGIN_ACTION_LOGIN_WITH_LINK_TOKEN
                : LoginClientResult.LOGIN_ACTION_GET_LINK_TOKEN,
                2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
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
