/*
 * Handles the outcomes of linking a Daum login to the mail app. On success it builds the Daum mail
 * account from the link status and clears its authentication failure state. It re-registers the
 * push token when three or more failures had piled up, and opens the start screen if no mail
 * account existed for the linked id. On failure it opens the login info screen when an activity is
 * attached, and broadcasts a restricted-auth sync error for code 7. Codes other than 3, 5 and 9 go
 * through LogUtils.until as analytics events and crash reports. The constructor in use decides
 * which context is known: an activity drives navigation, while an account only supplies the masked
 * email in reports.
 */
package net.daum.android.solmail.account;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.AuthenticationFailedException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.mf.login.LoginAccountLinkListener;
import net.daum.mf.login.LoginAccountLinkStatus;

/**
 * 로그인 계정 연동 성공/실패 리스너 구현
 */
public class DaumLoginAccountLinkListener implements LoginAccountLinkListener {
	private Activity activity;
	/**
	 * A label appended to crash reports. The activity-only constructor sets it to
	 * "SearchWebViewActivity".
	 */
	private String executer;
	/**
	 * Set only by the account constructor. Without it, reports mask an empty string.
	 */
	protected Account mAccount;

	public DaumLoginAccountLinkListener(Activity activity, String executer) {
		this.activity = activity;
		this.executer = executer;
	}

	/**
	 * No activity is set here, so onLinkFail does not navigate and onLinkSuccess falls back to the
	 * top activity unless setActivity is called.
	 */
	public DaumLoginAccountLinkListener(Account account, String executer) {
		this.executer = executer;
		mAccount = account;
	}

	public DaumLoginAccountLinkListener(Activity activity) {
		this(activity, "SearchWebViewActivity");
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onLinkSuccess(LoginAccountLinkStatus loginAccountLinkStatus) {
		Context applicationContext = MailApplication.getInstance().getApplicationContext();
		// Taken before makeDaumAccount runs. A null result decides, at the end, that the start
		// screen must be shown.
		Account mailAccount = AccountManager.getInstance().getAccount(applicationContext, loginAccountLinkStatus.associatedDaumId, MailServiceProvider.DAUM);
		Account daumAccount = AccountUtils.makeDaumAccount(applicationContext, loginAccountLinkStatus);

		if (daumAccount != null) {
			LogUtils.i("DaumLoginAccountLinkListener", "[Mobile Login] onLinkSuccess " + LogUtils.getMaskedEmail(daumAccount.getEmail()));
			// The count is read before it is reset below; in the reverse order registration would
			// never be scheduled. For example, a count of 3 schedules push registration one second
			// later, and then the count becomes 0.
			if (daumAccount.getSettings().getAuthFailCount() >= 3) {
				MailApplication.getInstance().getApplicationHandler().postDelayed(()-> registerPushToken(daumAccount),1000);
			}
			daumAccount.getSettings().setAuthFailCount(0);
			daumAccount.getSettings().setLastCookieUpdateTime(System.currentTimeMillis());
            PreferenceUtils.putSharedPreference(applicationContext, "auth_fail_write@" + daumAccount.getId(), false);
		}
		// Uses the same "onLinkFail" key as the LogUtils.until call in onLinkFail.
		LogUtils.clearUntil("onLinkFail");
		if (mailAccount == null) { // 신규 계정추가
			if (activity != null) {
				ActivityUtils.goStart(activity);
			} else {
				try {
					// Any Throwable is swallowed, so with no usable top activity the success
					// simply ends without navigation.
					ActivityUtils.goStart(ActivityUtils.getTopActivity());
				} catch (Throwable t) {
					// ignore
				}
			}
		}
	}

	private static void registerPushToken(Account account) {
		PushManager.getInstance().processRegistgerToken(null,account);
	}

	@Override
	public void onLinkFail(int errorCode, String errorMessage, String loginId) {
		if (activity != null) {
			SettingUtils.goDaumLoginInfo(activity, loginId);
		}
		// Only code 7 becomes a global sync event, carrying a restricted-auth SyncError as the
		// message object and a sync-fail bundle as its data.
		if (errorCode == 7) {
			SyncError error = new SyncError(SyncError.Code.SYNC_AUTH_ERROR_RESTRICED, new AuthenticationFailedException(errorMessage));
			Message syncMessage = Message.obtain();
			syncMessage.what = 515;
			syncMessage.obj = error;
            syncMessage.setData(SyncModel.setSyncFailModel(-2L, errorCode, errorMessage));
			MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(syncMessage);
		}

		LogUtils.i("DaumLoginAccountLinkListener", "[Mobile Login] onLinkFail errorCode:" + errorCode + " message:" + errorMessage + " loginId:" + LogUtils.getMaskedString(loginId));
		// error codes 9, 5 and 3 are not reported
		if (errorCode != 9 && errorCode != 5 && errorCode != 3) {
			// Reporting is deferred through LogUtils.until under the "onLinkFail" key with a count
			// argument of 4, the same key cleared on success.
			LogUtils.until("onLinkFail", 4, ()->reportLinkFailure(errorCode, errorMessage));
		}
	}

	private void reportLinkFailure(int errorCode, String errorMessage) {
		DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		RuntimeException error;
		// Codes 2, 6 and 7 each get their own exception type in the crash report. Every other code
		// shares LinkFailException. All messages carry the masked email, the code and a month-day
		// time.
		switch (errorCode) {
			case 2:
				error = new LinkFailException2("onLinkFail loginId:" + LogUtils.getMaskedEmail(getLoginEmail()) + " errorCode:" + errorCode + " date:" + formatter.format(new Date()));
				break;
			case 6:
				error = new LinkFailException6("onLinkFail loginId:" + LogUtils.getMaskedEmail(getLoginEmail()) + " errorCode:" + errorCode + " date:" + formatter.format(new Date()));
				break;
			case 7:
				error = new LinkFailException7("onLinkFail loginId:" + LogUtils.getMaskedEmail(getLoginEmail()) + " errorCode:" + errorCode + " date:" + formatter.format(new Date()));
				break;
			default:
				error = new LinkFailException("onLinkFail loginId:" + LogUtils.getMaskedEmail(getLoginEmail()) + " errorCode:" + errorCode + " date:" + formatter.format(new Date()));
				break;
		}
		// The analytics event carries the error code as its value and is sent before the crash
		// report.
		TrackedLogManager.sendAnswer("MAIN_MANGO", TrackedLogManager.EventCategory.ACCOUNT.getName()
				, "account-auth-errorcode", String.valueOf(errorCode));
		LogUtils.makeCrashReport("onLinkFail message:" + errorMessage + " mWhoIsExcuter:" + executer, error);
	}

	private String getLoginEmail() {
		// The email is known only when the account constructor was used.
		if (mAccount != null) {
			return mAccount.getEmail();
		}
		return "";
	}

	public static class LinkFailException extends RuntimeException {
		public LinkFailException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class LinkFailException2 extends RuntimeException {
		public LinkFailException2(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class LinkFailException6 extends RuntimeException {
		public LinkFailException6(String detailMessage) {
			super(detailMessage);
		}
	}
	public static class LinkFailException7 extends RuntimeException {
		public LinkFailException7(String detailMessage) {
			super(detailMessage);
		}
	}
}
