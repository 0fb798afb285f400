/*
 * Refreshes tokens for a chosen list of login ids and prunes old accounts not in that list. For
 * each id it loads the stored password, requests a token, and stores the new token or, on failure,
 * an empty string. It then removes every old account whose id is absent from loginIds. Exceptions
 * are swallowed, so an error midway leaves later ids unprocessed and skips pruning. The listener
 * is still told of success with the shared placeholder result.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.actor.LoginActorResult;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;

import org.apache.http.Header;

/**
 * @deprecated
 * */
@Deprecated
public class MigrationAsyncTask extends AsyncTask<String, Void, LoginClientResult>{

	LoginClient client;
	LoginClientListener listener;
	List<String> loginIds;

	/**
	 * A single shared placeholder returned by every instance: error code 0, empty strings, null
	 * cookies and buttons, and login action 2.
	 */
	static LoginClientResult emptyResult = new LoginClientResult() {

		@Override
		public final String getLoginId() {
			return "";
		}

		@Override
		public final int getErrorCode() {
			return 0;
		}

		@Override
		public final String getToken() {
			return "";
		}

		@Override
		public final String getErrorMessage() {
			return "";
		}

        @Override
        public final String getErrorTitle() {
            return "";
        }

        @Override
        public final String getAssociatedDaumId() {
            return "";
        }

		@Override
		public final List<Header> getLoginCookies() {
			return null;
		}

		@Override
		public final int getLoginAction() {
			return 2;
		}

		@Override
		public final List<LoginActorResult.Button> getButtons() {
			return null;
		}
	};

	/** @deprecated */
	@Deprecated
	public MigrationAsyncTask(LoginClient client, LoginClientListener listener, List<String> loginIds) {
		this.client = client;
		this.listener = listener;
		this.loginIds = loginIds;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		try{
			LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();
			List<LoginAccount> deleteAccounts = new ArrayList<LoginAccount>();
			List<LoginAccount> oldLoginAccounts = loginAccountManager.getOldLoginAccounts();

			for(String loginId : loginIds){
				LoginAccount account = loginAccountManager.getSimpleAccount(loginId);
				// The stored password is replayed to obtain a fresh token; an id with no stored
				// account fails here and aborts the rest of the work.
				String password = loginAccountManager.getPasswordFromAccount(account);
				LoginClientResult clientResult = this.client.requestToken(account.getLoginId(), password, account.getAccountType() == 2);
				if(clientResult.getErrorCode() == 0){
					loginAccountManager.updateToken(account, clientResult.getToken());
				}else{
					// A failed token request blanks the stored token instead of keeping the old
					// one.
					loginAccountManager.updateToken(account, "");
				}
			}

			for(LoginAccount loginAccount : oldLoginAccounts){
				boolean eq = false;
				// A linear scan over loginIds; an old account is kept if any entry equals its id.
				for(String loginId : loginIds){
					if(loginId.equals(loginAccount.getLoginId())){
						eq = true;
					}
				}
				if(!eq)
					deleteAccounts.add(loginAccount);
			}

			// Removal happens after the scan finishes, so the old-account list is not altered
			// while it is being iterated.
			for(LoginAccount loginAccount : deleteAccounts){
				loginAccountManager.removeSimpleAccount(loginAccount);
			}
		}catch (IncompatibleClassChangeError ice) {
		} catch (Exception e) {
		}

		return emptyResult;
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {
		// Always reports success, even when doInBackground swallowed an exception.
		listener.onSucceeded(result);
		super.onPostExecute(result);
	}
}
