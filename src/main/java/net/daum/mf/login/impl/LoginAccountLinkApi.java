/*
 * Starts the account-link screen for a result and runs token-based link authentication. Outcomes
 * go either to a per-instance LoginAccountLinkListener or, when the instance is built without one,
 * to the shared LoginListenerManager. The listener constructor turns on callback mode, and each
 * launched intent then carries a LoginResultReceiver that the screen can use to send a link
 * success back on the main thread. All four launch methods share one static timestamp, so a second
 * launch from any instance within a second of the last is silently dropped.
 * startLoginWithLinkToken registers a listener with TaskManager, which removes itself on its first
 * callback and forwards link results.
 */
package net.daum.mf.login.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginAccountLinkListener;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.ui.LoginAccountLinkActivity;
import net.daum.mf.login.util.CommonUtils;

public class LoginAccountLinkApi {
	private Handler handler;
	private LoginAccountLinkListener linkListener;
	/**
	 * True only after the listener constructor; the no-argument constructor leaves handler and
	 * linkListener null, and results then go to LoginListenerManager.
	 */
	private boolean callbackMode = false;
	/**
	 * Static, so the throttle spans all instances; it starts at 0, so the first launch passes.
	 */
	private static long lastUiShowTime ;

	public LoginAccountLinkApi() {

	}

	public LoginAccountLinkApi(LoginAccountLinkListener callback) {
		handler = new Handler(Looper.getMainLooper());
		this.linkListener = callback;
		this.callbackMode = true;
	}


	public void startLoginAccountLinkActivity(Activity activity, List<String> linkedIds,
																						boolean finishActivityAfterLogin) {
		if (isInLoginUiThrottleTime()) {
			return;
		}
		// 9029 is the request code the caller's onActivityResult will see; the show time is
		// recorded only after the launch call returns.
		activity.startActivityForResult(
				buildLinkIntent(activity, linkedIds, finishActivityAfterLogin), 9029);
		updateUiShowTime();
	}

	public void startLoginAccountLinkActivity(Fragment fragment, List<String> linkedIds,
																						boolean finishActivityAfterLogin) {
		if (isInLoginUiThrottleTime()) {
			return;
		}
		// fragment.getActivity() supplies the Context, so the fragment must be attached to an
		// activity when this is called.
		fragment.startActivityForResult(
				buildLinkIntent(fragment.getActivity(), linkedIds, finishActivityAfterLogin), 9029);
		updateUiShowTime();
	}

	private Intent buildLinkIntent(Context context, List<String> linkedIds, boolean finishActivityAfterLogin) {
		Bundle extras = new Bundle();
		extras.putBoolean("extra.finish_after_login", finishActivityAfterLogin);

		// Copied into an ArrayList because Bundle stores string lists only in that type; linkedIds
		// must not be null, since addAll on null throws.
		ArrayList<String> arrLinkedLoginId = new ArrayList<String>();
		arrLinkedLoginId.addAll(linkedIds);

		extras.putStringArrayList("argument.key.linked.id.list", arrLinkedLoginId);

		if(callbackMode) {
			// A new receiver per launch lets the screen push its result back through handler on
			// the main thread to this instance's linkListener.
			extras.putParcelable("extra.single.callback.result.receiver", new LoginResultReceiver(handler));
		}

		Intent intent = new Intent(context, LoginAccountLinkActivity.class);
		// REORDER_TO_FRONT with SINGLE_TOP brings an existing link screen forward instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(extras);

		return intent;
	}


	public void startLoginLinkActivity(Activity activity, String loginId) {
		if (isInLoginUiThrottleTime()) {
			return;
		}
		activity.startActivityForResult(
				buildDirectLinkIntent(activity, loginId), 9029);
		updateUiShowTime();
	}

	public void startLoginLinkActivity(Fragment fragment, String loginId) {
		if (isInLoginUiThrottleTime()) {
			return;
		}
		fragment.startActivityForResult(
				buildDirectLinkIntent(fragment.getActivity(), loginId), 9029);
		updateUiShowTime();
	}

	private Intent buildDirectLinkIntent(Context context, String loginId) {
		Bundle extras = new Bundle();

		// The direct variant always finishes after login and sets both link flags, pointing the
		// screen at the single loginId rather than a list of linked ids.
		extras.putBoolean("extra.finish_after_login", true);
		extras.putBoolean("extra.direct_account_link", true);
		extras.putBoolean("extra.account_link", true);

		extras.putString("extra.login_id", loginId);

		if(callbackMode) {
			extras.putParcelable("extra.single.callback.result.receiver", new LoginResultReceiver(handler));
		}

		Intent intent = new Intent(context, LoginAccountLinkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(extras);
		return intent;
	}


	protected static boolean isInLoginUiThrottleTime() {
		// Example: a launch recorded at t=5000 blocks further launches until the clock reaches
		// 6000 ms.
		return (lastUiShowTime + 1000) > System.currentTimeMillis();
	}
	
	protected static synchronized void updateUiShowTime() {
		lastUiShowTime = System.currentTimeMillis();
	}


	public void startLoginWithLinkToken(String loginId, String token){
		if (TextUtils.isEmpty(loginId)) {
			// An empty or null id fails with code 3, through linkListener in callback mode or
			// LoginListenerManager otherwise, and no task is started.
			if(callbackMode) {
				if (linkListener != null) linkListener.onLinkFail(3, CommonUtils.getResourceString(R.string.login_error_incorrect_token_message), loginId);
			} else {
				LoginListenerManager.getInstance().deliverLoginAccountLinkFail(3, CommonUtils.getResourceString(R.string.login_error_incorrect_token_message),loginId);
			}
			return;
		}

		LoginAccount loginAccount = new LoginAccount(loginId);

		TaskManager taskManager = TaskManager.getInstance();
		// The listener is registered before the task starts so its result is not missed; it
		// removes itself on its first success or failure, whatever the action.
		taskManager.addListener(taskListener);
		
		taskManager.startLoginAccountLinkAuth(loginAccount, token);
	}

	private LoginClientListener taskListener = new LoginClientListener() {
		@Override
		public final void onSucceeded(LoginClientResult loginClientResult) {
			// Removal comes first, so a result for any action, even one the switch below ignores,
			// ends this subscription.
			TaskManager.getInstance().removeListener(this);
			switch(loginClientResult.getLoginAction()) {
				// Action 6 marks the session logged out and then falls through to report a link
				// success exactly as action 4 does.
				case 6:
					TaskManager.getInstance().setLoggedIn(false);

				case 4:
					LoginAccountLinkStatus loginAccountLinkStatus = new LoginAccountLinkStatus(loginClientResult.getLoginId(), loginClientResult.getAssociatedDaumId(), loginClientResult.getToken());

					if(callbackMode) {
						if (linkListener != null) linkListener.onLinkSuccess(loginAccountLinkStatus);
					} else {
						LoginListenerManager.getInstance().deliverLoginAccountLinkSuccess(loginAccountLinkStatus);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public final void onFailed(LoginClientResult loginClientResult) {
			TaskManager.getInstance().removeListener(this);
			switch(loginClientResult.getLoginAction()) {

				// Both actions report failure the same way, passing on the task's error code,
				// message and login id.
				case 4:
				case 6:
					if(callbackMode) {
						if (linkListener != null) linkListener.onLinkFail(loginClientResult.getErrorCode(), loginClientResult.getErrorMessage(), loginClientResult.getLoginId() );
					} else {
						LoginListenerManager.getInstance().deliverLoginAccountLinkFail(loginClientResult.getErrorCode(), loginClientResult.getErrorMessage(), loginClientResult.getLoginId());
					}
					break;
				default:
					break;
			}
		}
	};




	final class LoginResultReceiver extends ResultReceiver {
		/**
		 * Create a new ResultReceive to receive results.  Your
		 * {@link #onReceiveResult} method will be called from the thread running
		 * <var>handler</var> if given, or from an arbitrary thread if null.
		 *
		 * @param handler
		 */
		private LoginResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected final void onReceiveResult(int resultCode, Bundle resultData) {
			// Only result code 4 is handled, reading the status from the parcelable extra; other
			// codes, and a null linkListener, are ignored.
			if(linkListener != null) {
				switch (resultCode) {
					case 4:
						//계정 연동 성공(계정 생성 / 계정 연결)
						LoginAccountLinkStatus loginAccountLinkStatus =  resultData.getParcelable("extra.login.account.link.status");
						linkListener.onLinkSuccess(loginAccountLinkStatus);
						break;
				}
			}
		}
	}

}
