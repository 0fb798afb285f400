/*
 * Starts the full login, simple login and logout flows and reports each outcome either to one
 * per-instance LoginListener or, when none was given, through the shared LoginListenerManager. The
 * UI methods build an intent for LoginActivity or SimpleLoginActivity and launch it with request
 * code 9029. When a listener is set, the intent also carries a LoginResultReceiver so the activity
 * can report back on the main thread. The background flows (logout, auto login, cookie sync)
 * register clientListener with the TaskManager singleton before starting a task, and the listener
 * removes itself on its first callback. Static state throttles UI launches to one per second
 * across all instances and lets only one logout confirmation dialog show at a time.
 */
package net.daum.mf.login.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginListener;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.ui.LoadingIndicator;
import net.daum.mf.login.ui.LoginActivity;
import net.daum.mf.login.ui.SimpleLoginActivity;
import net.daum.mf.login.util.AlertDialogUtils;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

public class LoginApi {
	/**
	 * Shared by every instance. getAndSet(true) lets only the first caller show a confirmation
	 * dialog, and the dialog's dismiss listener clears the flag so a later logout can ask again.
	 */
	static AtomicBoolean logoutDialogShowing = new AtomicBoolean(false);

	/**
	 * Chooses the delivery route for every result. When true, results go to listener and launched
	 * activities get a LoginResultReceiver; when false, results are broadcast through
	 * LoginListenerManager. Only the listener constructor sets it.
	 */
	private boolean hasCallbackListener = false;
	private LoginListener listener;
	/**
	 * Main-looper handler, created only by the listener constructor, through which
	 * LoginResultReceiver dispatches results so listener callbacks run on the UI thread. It stays
	 * null with the no-argument constructor, where no receiver is ever built.
	 */
	private Handler handler;

	/**
	 * Without a listener, every result is broadcast through LoginListenerManager.
	 */
	public LoginApi() {
	} 
	
	public LoginApi(LoginListener listener) {
		handler = new Handler(Looper.getMainLooper());
		this.listener = listener;
		hasCallbackListener = true;
	}
	
	/**
	 * 다음 계정에 대한 로그인을 수행하는 로그인 화면을 엽니다. 
	 * 한 개의 Activity만을 출력하고 모든 로그인 처리를 수행합니다. 
	 *   
	 * @param activity 로그인 페이지를 띄우는 Activity 객체
	 * @param name 로그인 정보의 식별자
	 */
	public void startLoginActivity(Activity activity, String name) {
		// A second launch within one second of the last one is dropped silently, with no callback
		// of any kind.
		if (isInLoginUiThrottleTime())
			return;
		
		Intent startIntent = createLoginIntent(activity, name);
		activity.startActivityForResult(startIntent, 9029);
		// The timestamp is recorded only after an activity was actually started, so a dropped call
		// does not extend the throttle window.
		updateUiShowTime();
	}

	/**
	 * 다음 계정에 대한 로그인을 수행하는 로그인 화면을 엽니다. 
	 * 한 개의 Activity만을 출력하고 모든 로그인 처리를 수행합니다. 
	 *   
	 * @param fragment 로그인 페이지를 띄우는 Fragment 객체
	 * @param name 로그인 정보의 식별자
	 */
	public void startLoginActivity(Fragment fragment, String name) {
		if (isInLoginUiThrottleTime())
			return;

		// A null fragment is ignored without touching the throttle timestamp.
		if (fragment != null) {
			Intent startIntent = createLoginIntent(fragment.getActivity(), name);
			fragment.startActivityForResult(startIntent, 9029);
			updateUiShowTime();
		}
	}
	
	/**
	 * Puts the login id under "extra.login_id" and, when a listener exists, adds a fresh receiver.
	 * SINGLE_TOP with REORDER_TO_FRONT brings an existing LoginActivity forward instead of
	 * stacking another copy.
	 */
	private Intent createLoginIntent(Context context, String name) {
		Bundle extras = new Bundle();
		extras.putString("extra.login_id", name);

		if (hasCallbackListener) {
			extras.putParcelable("extra.single.callback.result.receiver", new LoginResultReceiver(handler));
		}

		Intent startIntent = new Intent(context, LoginActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startIntent.putExtras(extras);

		return startIntent;
	}
	
	/**
	 * Parcelled into the launched activity's extras. Its results are dispatched on the handler it
	 * was built with, and it reads the enclosing instance's listener field.
	 */
	protected final class LoginResultReceiver extends ResultReceiver {
		LoginResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected final void onReceiveResult(int resultCode, Bundle resultData) {
			if (listener == null) return;

			// The class loader is set first so that getParcelable can unmarshal LoginStatus, which
			// is a library class and not a framework one.
			resultData.setClassLoader(LoginStatus.class.getClassLoader());
			LoginStatus loginStatus = (LoginStatus) resultData.getParcelable("extra.login.status");
			// Result codes 0 and 7 both count as login success and 1 as logout success. Any other
			// code is ignored, so no failure reaches the listener through this path.
			switch (resultCode) {
				case 0:
				case 7:
					listener.onLoginSuccess(loginStatus);
					break;

				case 1:
					listener.onLogoutSuccess(loginStatus);
					break;
			}
		}
	}
	
	/**
	 * 웹의 로그인만을 수행하는 간편 로그인 화면을 엽니다. 
	 * 카카오톡 연결이나 자동 로그인 상태 체크 등 복잡한 처리를 하지 않습니다. 
	 *   
	 * @param activity 로그인 페이지를 띄우는 Activity 객체
	 * @param finishAfterLogin 전개하고 있던 액티비티의 처리가 필요할 경우 true, 종료가 필요하면 false
	 */
	public void startSimpleLoginActivity(Activity activity, boolean finishAfterLogin) {
		if (isInLoginUiThrottleTime())
			return;
		
		Intent startIntent = createSimpleLoginIntent(activity, finishAfterLogin);
		activity.startActivityForResult(startIntent, 9029);
		updateUiShowTime();
	}
	
	/**
	 * 웹의 로그인만을 수행하는 간편 로그인 화면을 엽니다. 
	 * 카카오톡 연결이나 자동 로그인 상태 체크 등 복잡한 처리를 하지 않습니다. 
	 *   
	 * @param fragment 로그인 페이지를 띄우는 Fragment 객체
	 * @param finishAfterLogin 전개하고 있던 액티비티의 처리가 필요할 경우 true, 종료가 필요하면 false
	 */
	public void startSimpleLoginActivity(Fragment fragment, boolean finishAfterLogin) {
		if (isInLoginUiThrottleTime())
			return;

		Intent startIntent = createSimpleLoginIntent(fragment.getActivity(), finishAfterLogin);
		fragment.startActivityForResult(startIntent, 9029);
		updateUiShowTime();
	} 
	
	/**
	 * Unlike createLoginIntent, this passes no login id. It records whether the user is currently
	 * logged in by cookie, so the activity knows its starting state, and forwards finishAfterLogin
	 * unchanged.
	 */
	private Intent createSimpleLoginIntent(Context context, boolean finishAfterLogin) {
		Intent startIntent = new Intent(context, SimpleLoginActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		final boolean bLoggedIn = LoginCookieUtils.isLoggedIn();
		Bundle extras = new Bundle();
		extras.putBoolean("extra.current_logged_in", bLoggedIn);
		extras.putBoolean("extra.finish_after_login", finishAfterLogin);
		if (hasCallbackListener) {
			extras.putParcelable("extra.single.callback.result.receiver", new LoginResultReceiver(handler));
		}
		startIntent.putExtras(extras);

		return startIntent;
	}

	/**
	 * Milliseconds of the last UI launch. The value 0 means never, so the first check always
	 * passes because 0 + 1000 is far below the current time.
	 */
	private static long lastUiShowTime = 0;
	
	protected static boolean isInLoginUiThrottleTime() { // 너무 짧은 시간에 로그인 페이지가 중복 호출되는 경우를 방지함.
		// Example: if the last launch was at 5000 ms, a call at 5800 computes 6000 > 5800 and is
		// throttled. A call at 6000 computes 6000 > 6000, which is false, so it proceeds.
		return lastUiShowTime+1000 > System.currentTimeMillis();
	}
	
	/**
	 * Being static synchronized, the write locks on LoginApi.class.
	 */
	protected synchronized static void updateUiShowTime() {
		lastUiShowTime = System.currentTimeMillis();
	}

	
	/**
	 * Has three outcomes. If the user is not logged in, it fails at once with code 1. If
	 * showConfirmDialog is false, it logs out directly. Otherwise it shows a yes/no dialog whose
	 * question depends on the account being simple or normal, and only the positive button starts
	 * the logout.
	 */
	public void startLogout(Activity activity, boolean showConfirmDialog) {
		LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
		if (!loginStatus.isLoggedIn()) {
			// The start event is always broadcast to the manager first. The failure then goes to
			// the per-instance listener when one was given, or is broadcast otherwise.
			LoginListenerManager.getInstance().deliverLogoutStart(MobileLoginLibrary.getInstance().getLoginStatus());
			if (hasCallbackListener) {
				if (listener != null)
					listener.onLogoutFail(1, CommonUtils.getResourceString(R.string.login_error_in_progress_logout_message));
				// Returning here keeps the broadcast failure below from also firing when a
				// per-instance listener exists.
				return;
			}
			LoginListenerManager.getInstance().deliverLogoutFail(1, CommonUtils.getResourceString(R.string.login_error_in_progress_logout_message));
			return;
		}
		
		if (!showConfirmDialog) {
			startLogoutWithDeliveringEvent();
			return;
		}
		
		if (loginStatus.isSimpleAccount()) {
			// If a dialog from any instance is already showing, this call does nothing and
			// delivers no event.
			if (!logoutDialogShowing.getAndSet(true))
				AlertDialogUtils.showSimpleAlertDialog(activity, 
						R.string.mf_mlex_logout, R.string.mf_mlex_logout_question_simple, android.R.string.yes, android.R.string.no, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE)
									startLogoutWithDeliveringEvent();
							}
						})  
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The flag is cleared on dismiss rather than on click, so it resets after
						// yes, no, or a back-button dismissal alike.
						logoutDialogShowing.set(false);
					}
				});
			return;
		}
		
		// The same guarded dialog is used for regular accounts; only the question string differs.
		if (!logoutDialogShowing.getAndSet(true))
			AlertDialogUtils.showSimpleAlertDialog(activity, R.string.mf_mlex_logout, R.string.mf_mlex_logout_question_normal, android.R.string.yes, android.R.string.no, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE)
								startLogoutWithDeliveringEvent();
						}
					})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					logoutDialogShowing.set(false);
				}
			});
	}
	
	
	/**
	 * 로그아웃 과정을 수행합니다. 
	 */
	public void startLogoutWithDeliveringEvent() {
		LoginListenerManager.getInstance().deliverLogoutStart(MobileLoginLibrary.getInstance().getLoginStatus());
		// The listener is registered before startLogout so it is already in place when the task
		// reports its result.
		TaskManager.getInstance().addListener(clientListener);
		TaskManager.getInstance().startLogout();
	}
	
	
	/**
	 * One listener serves every TaskManager flow of this instance. It removes itself first, so
	 * each registration yields at most one callback. The action code in LoginClientResult picks
	 * login or logout handling.
	 */
	private LoginClientListener clientListener = new LoginClientListener() {
		@Override
		public final void onSucceeded(final LoginClientResult result) {
			TaskManager.getInstance().removeListener(this); 

			LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
			LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
			// The server notice is copied onto the shared status before delivery so that receivers
			// can read it.
			loginStatus.setLoginNotice(result.getLoginNotice());
			int action = result.getLoginAction();
			// On success, actions 0, 2 and 5 are treated as login and action 1 as logout. Any
			// other action delivers nothing.
			switch (action) {
				case 0:
				case 2:
				case 5:
					if (!hasCallbackListener)
						loginListenerManager.deliverLoginSuccess(loginStatus);
					else if (listener != null)
						listener.onLoginSuccess(loginStatus);
					return;

				case 1:
					// For a logout, the loading indicator is stopped before anyone is notified.
					LoadingIndicator.getInstance().stopLoadingIndicator(null);
					if (!hasCallbackListener)
						loginListenerManager.deliverLogoutSuccess(MobileLoginLibrary.getInstance().getLoginStatus());
					else if (listener != null)
						listener.onLogoutSuccess(loginStatus);
					return;
			}
		}

		@Override
		public final void onFailed(final LoginClientResult result) {
			TaskManager.getInstance().removeListener(this);  

			LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
			final int errorCode = result.getErrorCode();
			final String errorMsg = result.getErrorMessage();
			
			Bundle errorData = new Bundle();			
			errorData.putInt("result.key.error.code", result.getErrorCode());
			errorData.putString("result.key.error.message", result.getErrorMessage());
			
			int action = result.getLoginAction();
			// On failure, actions 0 and 2 are reported as login failures and action 1 as a logout
			// failure. Any other action, including 5, delivers nothing.
			switch (action) {
				case 0:
				case 2:
					if (!hasCallbackListener) {
						loginListenerManager.deliverLoginFail(errorCode, errorMsg);
					} else {
						if (listener != null)
							listener.onLoginFail(errorCode, errorMsg);
					}
					return;

				case 1:
					LoadingIndicator.getInstance().stopLoadingIndicator(null);
					if (!hasCallbackListener) {
						loginListenerManager.deliverLogoutFail(errorCode, errorMsg);
					} else {
						if (listener != null)
							listener.onLogoutFail(errorCode, errorMsg);
					}
					return;
			}
		}
		
	};
	
	
	/**
	 * 자동 로그인을 위한 다음 로그인을 수행합니다. 
	 */
	public void startAutoLogin() {
		// Uses the most recent account stored by LoginAccountManager.
		LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();
		TaskManager taskManager = TaskManager.getInstance();
		taskManager.addListener(clientListener);
		// Each of these cases fails with code 2: no stored account, auto login turned off, or
		// TaskManager refusing to start. Because of short-circuiting, TaskManager is only asked
		// when the first two checks pass. The listener is then removed because no task will report
		// to it.
		if (account == null || !account.isAutoLogin() || !taskManager.startAutoLogin(account)) {
			if (!hasCallbackListener) {
				LoginListenerManager.getInstance().deliverLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));				
			} else {
				if (listener != null)
					listener.onLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));
			}
			taskManager.removeListener(clientListener);
		}
	}
	
	
	/**
	 * 특정 계정에 대해 자동 로그인을 시도합니다. 
	 * @param loginId 로그인할 계정의 아이디
	 */
	public void startAutoLogin(String loginId) {
		
		TaskManager taskManager = TaskManager.getInstance();
		taskManager.addListener(clientListener);
		// Failure handling matches the no-argument form, but the account is looked up by id inside
		// TaskManager and no auto-login flag is checked here.
		if (!taskManager.startAutoLogin(loginId)) {
			if (!hasCallbackListener) {
				LoginListenerManager.getInstance().deliverLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));				
			} else {
				if (listener != null)
					listener.onLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));
			}
			taskManager.removeListener(clientListener);
		}
	}

	
	/**
	 * 특정 계정에 대해 계정 정보 추가화 함께 자동 로그인을 시도합니다. 
	 * @param id 로그인할 계정의 아이디
	 * @param pw 로그인할 계정의 비밀번호
	 */
	public void startAutoLogin(String id, String pw) {
		if (TextUtils.isEmpty(pw)) { // 비번이 비어 있으면 아이디만으로 자동 로그인 진행
			startAutoLogin(id);
			return;
		}
		
		// With a password, this performs a full login. Its result arrives only through
		// clientListener, with no immediate failure path here.
		TaskManager taskManager = TaskManager.getInstance();
		taskManager.addListener(clientListener);
		taskManager.startLogin(id, pw, true, false, false);
	}
	
	
	/**
	 * 현재 로그인된 상태의 자동 로그인 여부를 변경합니다. 
	 * @param auto 자동로그인 설정 플래그
	 * @return 자동로그인을 변경하려는 계정이 간편계정이거나, 로그인 상태가 아닐 때 false 반환
	 */
	public boolean changeAutoLoginMode(boolean auto) {
		LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();
		// Besides the simple accounts named in the doc, Kakao-linked accounts also return false
		// and are left unchanged.
		if (!LoginCookieUtils.isLoggedIn() || account == null
				|| account.isSimpleAccount() || account.isKakaoAccount()) // 이 계정에는 적용안함 
			return false;
		
		LoginAccountManager.getInstance().updateAccount(account, auto);
		return true;
	}
	
	
	/**
	 * 현재의 쿠키 설정을 기반으로 로그인 상태를 재설정합니다. 
	 */
	public void syncLoginStatusWithCookies() {
		TaskManager taskManager = TaskManager.getInstance();
		// Does nothing and makes no callback when TaskManager already reports a login or when no
		// login cookies exist.
		if (taskManager.isLoggedIn() || !LoginCookieUtils.hasLoginCookies())
			return;

		taskManager.addListener(clientListener);
		// The outcome is delivered through clientListener's action handling like the other
		// background flows.
		taskManager.loginWithCurrentCookie(-1, null);
	}
}
