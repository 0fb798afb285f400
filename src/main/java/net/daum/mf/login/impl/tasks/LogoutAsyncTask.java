/*
 * Runs LogoutHelper.logout with the shared account manager on a background thread and sends its
 * result to the listener: onSucceeded for error code 0, onFailed otherwise. A null result calls
 * neither callback.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;

import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;

public class LogoutAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
	LoginClient client;
	LoginClientListener listener;

	public LogoutAsyncTask(LoginClient client, LoginClientListener listener) {
		this.client = client;
		this.listener = listener;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		return LogoutHelper.logout(client, LoginAccountManager.getInstance());
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {
		if (null != result) {
			if (result.getErrorCode() == 0) {
				listener.onSucceeded(result);
			} else {
				listener.onFailed(result);
			}
		}
		super.onPostExecute(result);
	}
}
