package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;

/**
 * Requests a token for the given account off the main thread. On success it saves the account with
 * that token.
 */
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
        			// The client is initialized with the account manager before each request.
        			LoginClientInitializer.initialize(loginClient, LoginAccountManager.getInstance());
        			// The flag passed to requestToken is true only for account type 2.
        			LoginClientResult result = loginClient.requestToken(account.getLoginId(), authToken, account.getAccountType() == 2);
            
            // Only on success is the account updated from the result and stored with the token. A
            // failed result leaves it unchanged and unsaved.
            if (result.getErrorCode() == 0) {
                String token = result.getToken();
                account.setAssociatedDaumId(result.getAssociatedDaumId());
                account.setKakaoAccountLinked(result.isKakaoAccountLinked());
                account.setKakaoEmailId(result.getKakaoEmailId());
                LoginAccountManager.getInstance().addAccount(account, token);
            }

            return result;
        } catch (IncompatibleClassChangeError error) {
            // 실패 시 null 을 반환한다.
        } catch (Exception e) {
            // 실패 시 null 을 반환한다.
        }
        return null;
    }

    @Override
    protected void onPostExecute(LoginClientResult result) {
        // A null result calls neither callback.
        if (result != null) {
            if (result.getErrorCode() == 0) {
                listener.onSucceeded(result);
            } else {
                listener.onFailed(result);
            }
        }
        super.onPostExecute(result);
    }
}
