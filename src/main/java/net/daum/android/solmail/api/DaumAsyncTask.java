/*
 * Runs a background task for a Daum account only after its login session is confirmed or a login
 * attempt has answered. The no-argument execute() first rejects combined or non-Daum accounts. It
 * then either starts the AsyncTask at once or asks MobileLoginLibrary to log in with the account's
 * link token. In the second case, the listener built in the constructor starts the task when the
 * login answers. The single Boolean parameter the subclass receives is false only when that link
 * login fails.
 */
package net.daum.android.solmail.api;

import android.os.AsyncTask;

import java.util.List;

import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.MobileLoginLibrary;

public abstract class DaumAsyncTask<T> extends AsyncTask<Boolean, Void, T> {
	private static final String TAG = DaumAsyncTask.class.getSimpleName();
	private final DaumLoginAccountLinkListener loginAccountLinkListener;
	private Account account;
	
	public DaumAsyncTask(Account account) {
		super();
		this.account = account;
		// A callback may arrive after the task has already started; the status check stops
		// AsyncTask.execute from being called a second time, which AsyncTask rejects with an
		// exception.
		this.loginAccountLinkListener = new DaumLoginAccountLinkListener("DaumAsyncTask:" + this.getClass().getSimpleName()) {
			@Override
			public final void onLinkSuccess(LoginAccountLinkStatus status) {
				super.onLinkSuccess(status);
				if((DaumAsyncTask.this.getStatus() != AsyncTask.Status.RUNNING) && (DaumAsyncTask.this.getStatus() != AsyncTask.Status.FINISHED) ) {
					// DaumAsyncTask.super reaches AsyncTask.execute(Params...), not the
					// no-argument overload below, so the account check and login step are not run
					// again.
					DaumAsyncTask.super.execute(new Boolean[]{true});
				} else {
					LogUtils.w(TAG, "AsyncTask is already execute!!");
				}
			}
			
			@Override
			public final void onLinkFail(int errorCode, String authPage, String message) {
				super.onLinkFail(errorCode, authPage, message);
				if((DaumAsyncTask.this.getStatus() != AsyncTask.Status.RUNNING) && (DaumAsyncTask.this.getStatus() != AsyncTask.Status.FINISHED) ) {
					DaumAsyncTask.super.execute(new Boolean[]{false});
				} else {
					LogUtils.w(TAG, "AsyncTask is already execute!!");
				}
			}
		};
	}

	/**
	 * This overloads AsyncTask.execute rather than overriding it, so callers must use this form to
	 * get the account check and the login step.
	 */
	public void execute() {
		if(account.isCombined() || MailServiceProvider.DAUM.equals(account.getServiceProvider()) == false) {
			throw new RuntimeException("DaumAPICommand have to be used through the DaumAccount.");
		}
		
		// With two or more recorded auth failures the login attempt is skipped and the task runs
		// with true anyway.
		if(checkCurrentLogin(account) || account.getSettings().getAuthFailCount() >= 2) {
			super.execute(new Boolean[]{true});
		} else {
			MobileLoginLibrary.getInstance().startLoginWithLinkToken(this.loginAccountLinkListener, account.getIncomingUserid(), account.getToken());
		}
  	}
	
	/**
	 * Any non-null cookie list, even an empty one, counts as logged in.
	 */
	private boolean checkCurrentLogin(Account account) {
		List<String> loginCookieList = getLoginCookies(account);
		return (loginCookieList != null);
	}

	protected List<String> getLoginCookies(Account account) {
		return MobileLoginLibrary.getInstance().getLocalCookieList(account.getIncomingUserid());
	}

	protected Account getAccount() {
		return account;
	}

	protected void setAccount(Account account) {
		this.account = account;
	}
}
