/*
 * Background task that exchanges an account's auth token for a login token and saves the account
 * with it. The client is first initialized with LoginAccountManager. requestToken is then called
 * with a flag that is true only for account type 2. On error code 0, the linked Daum id, Kakao
 * link state and Kakao email are copied onto the account before addAccount stores it with the
 * token. onPostExecute then reports the result to the listener.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.util.CommonUtils;

public class GetTokenAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
    
    LoginClientListener listener;
    LoginClient loginClient;
    private String authToken;
    private LoginAccount account;

    public GetTokenAsyncTask(LoginClient loginClient, LoginAccount account, String authToken, LoginClientListener listener) {
        this.loginClient = loginClient;
        this.listener = listener;
        this.account = account;
        this.authToken = authToken;
    }

    protected LoginClientResult doInBackground(String... unused) {
        try {
        			// Runs on every execution, before the token request is made.
        			LoginClientInitializer.initialize(loginClient, LoginAccountManager.getInstance());
        			LoginClientResult result = loginClient.requestToken(account.getLoginId(), authToken, account.getAccountType() == 2);
            
            if (result.getErrorCode() == 0) {
                String token = result.getToken();
                account.setAssociatedDaumId(result.getAssociatedDaumId());
                account.setKakaoAccountLinked(result.isKakaoAccountLinked());
                account.setKakaoEmailId(result.getKakaoEmailId());
                LoginAccountManager.getInstance().addAccount(account, token);
            }

            return result;
        } catch (IncompatibleClassChangeError error) {
        } catch (Exception e) {
        }
        // A request or save that threw is reported to the listener as a failure (code 2).
        return LoginClientResult.getErrorResult(LoginClientResult.LOGIN_ACTION_GET_TOKEN,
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
        // The superclass hook runs only after the listener has already been notified.
        super.onPostExecute(result);
    }
}
