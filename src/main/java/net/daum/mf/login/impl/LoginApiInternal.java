/*
 * Extends LoginApi with flows that carry a redirect URL and with Kakao account login, join and
 * link entry points. The redirect-URL launchers open SimpleLoginActivity or the Kakao link screens
 * under LoginApi's one-second throttle. startAutoLoginWithRedirectUrl registers a one-shot
 * TaskManager listener that puts the redirect URL on the login status on success, or falls back to
 * the simple login screen on failure. The static Kakao methods show a loading indicator and reopen
 * the Kakao SDK session. On success they pass the session's access token to a LoginUiHelper, a
 * KakaoLoginListener or an embedded browser post; on failure they show an error dialog unless the
 * user cancelled. When account linking is unavailable, a fixed notice dialog is shown instead.
 */
package net.daum.mf.login.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import net.daum.mf.login.LoginListener;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientManager;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.kakao.KakaoLoginListener;
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.ui.KakaoAccountLinkAndLoginActivity;
import net.daum.mf.login.ui.KakaoAccountLinkStartActivity;
import net.daum.mf.login.ui.SimpleLoginActivity;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.IndicatorUtils;
import net.daum.mf.login.util.KakaoLoginUtils;
import net.daum.mf.login.util.LoginCookieUtils;

public class LoginApiInternal extends LoginApi {
	
	public LoginApiInternal() {
	} 
	
	public LoginApiInternal(LoginListener listener) {
		super(listener);
	}
	
	/**
	 * Always sets finish-after-login to true and stores redirectUrl even when it is empty or null.
	 * No result receiver is attached, even when this instance has a listener.
	 */
	public void startSimpleLoginActivityWithRedirectUrl(Activity activity, String redirectUrl) {
		if (isInLoginUiThrottleTime())
			return;
		
		Intent startIntent = new Intent(activity, SimpleLoginActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		final boolean bLoggedIn = LoginCookieUtils.isLoggedIn();
		Bundle extras = new Bundle();
		extras.putBoolean("extra.current_logged_in", bLoggedIn);
		extras.putBoolean("extra.finish_after_login", true);
		extras.putString("extra.key.redirect.url", redirectUrl);
		startIntent.putExtras(extras);

		activity.startActivityForResult(startIntent, 9029);
		updateUiShowTime();
	}
	
	/**
	 * Uses its own one-shot listener rather than clientListener, and always reports through
	 * LoginListenerManager, whatever listener this instance holds.
	 */
	public void startAutoLoginWithRedirectUrl(final Activity activity, String id, final String redirectUrl) {
		final TaskManager taskManager = TaskManager.getInstance();
		
		final LoginClientListener autoLoginListener;
		// The assignment inside the argument keeps a reference, so the listener can be removed if
		// the task never starts.
		taskManager.addListener(autoLoginListener = new LoginClientListener() {
			@Override
			public final void onSucceeded(final LoginClientResult result) {
				taskManager.removeListener(this); 
				
				LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
				// The redirect URL is set on the shared LoginStatus before the broadcast, so
				// success receivers can read it from the status.
				loginStatus.setRedirectUrl(redirectUrl);
				LoginListenerManager.getInstance().deliverLoginSuccess(loginStatus);
			}

			@Override
			public final void onFailed(final LoginClientResult result) {
				taskManager.removeListener(this);  
				
				// With no activity there is nothing to fall back to, so failure code 2 is
				// broadcast. Otherwise the simple login screen opens with the same redirect; that
				// launch obeys the throttle and may be dropped without notice.
				if (activity == null) {
					LoginListenerManager.getInstance().deliverLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));
					return;
				}
				
				startSimpleLoginActivityWithRedirectUrl(activity, redirectUrl);
			}
			
		});
		
		// A refused start would leave the listener waiting forever, so it is removed and failure
		// code 2 is broadcast directly.
		if (!taskManager.startAutoLogin(id)) {
			taskManager.removeListener(autoLoginListener);
			LoginListenerManager.getInstance().deliverLoginFail(2, CommonUtils.getResourceString(R.string.login_error_failed_message));
		}
	}
	
	/**
	 * Request code 9030, rather than 9029, lets the caller's onActivityResult tell Kakao-link
	 * results apart from login results. The redirect is added only when it is non-empty.
	 */
	public void startKakaoAccountLinkStartActivity(Activity activity, String redirectUrl) {
		if (isInLoginUiThrottleTime())
			return;
		
		Bundle extras = new Bundle();
		Intent startIntent = new Intent(activity, KakaoAccountLinkStartActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!TextUtils.isEmpty(redirectUrl))
			extras.putString("extra.key.redirect.url", redirectUrl);
		startIntent.putExtras(extras);

		activity.startActivityForResult(startIntent, 9030);
		updateUiShowTime();
	}
	
	/**
	 * Behaves the same as startKakaoAccountLinkStartActivity but opens the link-and-login screen.
	 */
	public void startKakaoAccountLinkActivity(Activity activity, String redirectUrl) {
		if (isInLoginUiThrottleTime())
			return;
		
		Bundle extras = new Bundle();
		Intent startIntent = new Intent(activity, KakaoAccountLinkAndLoginActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!TextUtils.isEmpty(redirectUrl))
			extras.putString("extra.key.redirect.url", redirectUrl);
		startIntent.putExtras(extras);

		activity.startActivityForResult(startIntent, 9030);
		updateUiShowTime();
		
	}
	
	
	
	/**
	 * 카카오 계정 연동이 불가능하면 안내 다이얼로그를 띄웁니다.
	 */
	public static void startKakaoLogin(final Fragment fragment, final LoginUiHelper.LoginUiHelperListener listener) {
		// Returns silently if the fragment is detached or its activity is finishing. The fragment
		// itself must be non-null.
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
			return;
		
		if (!MobileLoginLibrary.getInstance().isKakaoAccountLinkable()) {
			showLinkUnavailableDialog(fragment.getActivity());
			return;
		}
		
		// The indicator is started before the session reopens and is stopped in both session
		// callbacks.
		IndicatorUtils.startLoadingIndicator(fragment.getActivity(), R.string.mf_mlex_login_message, null);
		KakaoLoginUtils.reopenKakaoSession(fragment.getActivity(), new ISessionCallback() {
			@Override
			public void onSessionOpened() {
				IndicatorUtils.stopLoadingIndicator(fragment.getActivity());
				// Removing the callback from the current session keeps later session events from
				// re-running this flow.
				Session.getCurrentSession().removeCallback(this);
				final LoginUiHelper kakaoLoginUiHelper = new LoginUiHelper(new KakaoLoginListener(fragment, listener));
				// Passes the opened session's access token to LoginUiHelper. KakaoLoginListener
				// wraps the caller's listener together with the fragment.
				kakaoLoginUiHelper.startKakaoAuthToken(Session.getCurrentSession().getTokenInfo().getAccessToken());
			}

			@Override
			public void onSessionOpenFailed(KakaoException exception) {
				IndicatorUtils.stopLoadingIndicator(fragment.getActivity());
				Session.getCurrentSession().removeCallback(this);
 
				//로그인 취소로 실패한 경우 에러를 표출하지 않음
				if (exception == null || exception.isCancledOperation())
					return;
				// This is checked again because the callback can arrive after the user has left
				// the screen, and then no dialog is built.
				if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
					return;
				
				Resources resource = fragment.getActivity().getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				StringBuilder msg = new StringBuilder();
				msg.append(resource
						.getText(R.string.kakao_account_link_session_open_fail));
				// The message is the localized failure text, a newline, then the error type's
				// name, or nothing when the type is null.
				msg.append("\n").append(
						exception.getErrorType() != null ? exception
								.getErrorType().toString() : "");
				builder.setMessage(msg.toString());
				// The dialog is not cancelable, so only the OK button closes it.
				builder.setCancelable(false);
				builder.setPositiveButton(
						resource.getText(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	/**
	 * 카카오 계정 연동이 불가능하면 안내 다이얼로그를 띄웁니다.
	 */
	public static void startKakaoLogin(final Activity activity, final LoginUiHelper.LoginUiHelperListener listener) {
		// Same flow as the fragment variant, with the activity used directly for the indicator,
		// the session and dialogs.
		if (activity == null || activity.isFinishing())
			return;
		
		if (!MobileLoginLibrary.getInstance().isKakaoAccountLinkable()) {
			showLinkUnavailableDialog(activity);
			return;
		}
		
		IndicatorUtils.startLoadingIndicator(activity, R.string.mf_mlex_login_message, null);
		KakaoLoginUtils.reopenKakaoSession(activity, new ISessionCallback() {
			@Override
			public void onSessionOpened() {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
				final LoginUiHelper kakaoLoginUiHelper = new LoginUiHelper(new KakaoLoginListener(activity, listener));
				kakaoLoginUiHelper.startKakaoAuthToken(Session.getCurrentSession().getTokenInfo().getAccessToken());
			}

			@Override
			public void onSessionOpenFailed(KakaoException exception) {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
				//로그인 취소로 실패한 경우 에러를 표출하지 않음
				if (exception == null || exception.isCancledOperation())
					return;
				if (activity == null || activity.isFinishing())
					return;
				
				Resources resource = activity.getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				StringBuilder msg = new StringBuilder();
				msg.append(resource
						.getText(R.string.kakao_account_link_session_open_fail));
				msg.append("\n").append(
						exception.getErrorType() != null ? exception
								.getErrorType().toString() : "");
				builder.setMessage(msg.toString());
				builder.setCancelable(false);
				builder.setPositiveButton(
						resource.getText(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	/**
	 * 카카오 계정 연동이 불가능하면 안내 다이얼로그를 띄웁니다.
	 */
	public static void startKakaoJoin(final Activity activity, final LoginUiHelper.LoginUiHelperListener listener) {
		// The caller must pass a non-null activity. It is used directly for the indicator and
		// dialogs without a finishing check.
		if (!MobileLoginLibrary.getInstance().isKakaoAccountLinkable()) {
			showLinkUnavailableDialog(activity);
			return;
		}
		
		IndicatorUtils.startLoadingIndicator(activity, R.string.mf_mlex_login_message, null);
		KakaoLoginUtils.reopenKakaoSession(activity, new ISessionCallback() {
			@Override
			public void onSessionOpened() {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
				final KakaoLoginListener kakaoLoginListener = new KakaoLoginListener(activity, listener);
				// On an opened session, this hands off to KakaoLoginListener's browser-based link
				// flow for the logged-out case instead of exchanging the token here.
				kakaoLoginListener.startBrowserActivityKakaoLinkWhenLoggedOut();
			}

			@Override
			public void onSessionOpenFailed(KakaoException exception) {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
 				//로그인 취소로 실패한 경우 에러를 표출하지 않음
				if (exception == null || exception.isCancledOperation())
					return;
				if (activity == null || activity.isFinishing())
					return;
				
				Resources resource = activity.getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				StringBuilder msg = new StringBuilder();
				msg.append(resource
						.getText(R.string.kakao_account_link_session_open_fail));
				msg.append("\n").append(
						exception.getErrorType() != null ? exception
								.getErrorType().toString() : "");
				builder.setMessage(msg.toString());
				builder.setCancelable(false);
				builder.setPositiveButton(
						resource.getText(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	/**
	 * Opens the Kakao link form in an embedded browser, which needs an open Kakao session, with
	 * the same unavailable and failure dialogs as the other Kakao entry points.
	 */
	public static void startKakaoLinkForm(final Activity activity) {
		if (!MobileLoginLibrary.getInstance().isKakaoAccountLinkable()) {
			showLinkUnavailableDialog(activity);
			return;
		}
		
		IndicatorUtils.startLoadingIndicator(activity, R.string.mf_mlex_login_message, null);
		KakaoLoginUtils.reopenKakaoSession(activity, new ISessionCallback() {
			@Override
			public void onSessionOpened() {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
				// Builds the form body from fixed action and platform values, the session's access
				// token, and a url parameter that ends with the service name from
				// LoginClientManager.
				String urlEncodeParams = String.format("action=continue&platform=android&access_token=%s&url=http://(*)%s", 
						Session.getCurrentSession().getTokenInfo().getAccessToken(), LoginClientManager.getInstance().getServcieName());
				LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
				int accountType;
				// accountType is the current account's type when logged in and -1 when logged out,
				// and is passed along to the browser call.
				if (loginStatus.isLoggedIn()) {
					accountType = loginStatus.getLoginAccount().getAccountType();
				} else {
					accountType = -1;
				}
				
				// Posts the form body to the account-link page in an embedded browser activity.
				CommonUtils.startEmbeddedBrowserActivityByPostForLinkResult(activity, "https://member.example/m/kakaoaccount/link", urlEncodeParams, accountType);
			}

			@Override
			public void onSessionOpenFailed(KakaoException exception) {
				IndicatorUtils.stopLoadingIndicator(activity);
				Session.getCurrentSession().removeCallback(this);
				//로그인 취소로 실패한 경우 에러를 표출하지 않음
				if (exception == null || exception.isCancledOperation())
					return;
				if (activity == null || activity.isFinishing())
					return;
				
				Resources resource = activity.getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				StringBuilder msg = new StringBuilder();
				msg.append(resource
						.getText(R.string.kakao_account_link_session_open_fail));
				msg.append("\n").append(
						exception.getErrorType() != null ? exception
								.getErrorType().toString() : "");
				builder.setMessage(msg.toString());
				builder.setCancelable(false);
				builder.setPositiveButton(
						resource.getText(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	/**
	 * Shows a non-cancelable notice whose only button dismisses it. The activity must be non-null.
	 */
	private static void showLinkUnavailableDialog(Activity activity) {
		Resources resource = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(resource.getText(R.string.kakao_account_link_not_available));
		builder.setCancelable(false);
		builder.setPositiveButton(
				resource.getText(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
}
