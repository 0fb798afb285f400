/*
 * Static methods manage one tracked loading dialog that has a transparent background, no dimming
 * and a disabled back key. Show and hide calls made off the main thread are posted to the
 * application handler first, so the static state is only changed on the main looper. Each show
 * dismisses the current dialog, opens a new one and starts a Timer that dismisses that same dialog
 * after the given delay. The dialog's dismiss listener cancels the timer.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;

public class LoadingDialog extends FontProcessDialog {

	/**
	 * The dialog currently tracked, changed only on the main thread. Null after dismissLoading.
	 */
	static LoadingDialog instance;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
	}

	/**
	 * Timer for the automatic dismiss of the most recently shown dialog.
	 */
	static Timer hideTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent, so the dialog content can draw
		// under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_loading);
	}

	public static void showLoading(Context context) {
		// 2m 정도
		showLoading(context, 120000L);
	}

	public static void showLoading(final Context context, final long delay) {
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			showLoadingNow(context, delay);
		} else {
			MailApplication.getInstance().getApplicationHandler().post(new Runnable() {

				@Override
				public void run() {
					showLoadingPosted(context, delay);
				}

			});
		}
	}

	private static void showLoadingPosted(Context context, long delay) {
		showLoadingNow(context, delay);
	}

	private static void showLoadingNow(final Context context, long delay) {
		// The current dialog is dismissed first, so each call starts a new dialog and a new
		// timeout.
		hideLoading();
		if (instance == null || !instance.isShowing()) {
			instance = new LoadingDialog(context);
			instance.setCanceledOnTouchOutside(false);
			instance.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancelHideTimer(dialog);
				}
			});
			instance.show();
			// Cancels the older timer so only the newest dialog's timeout is pending.
			if (hideTimer != null) {
				hideTimer.cancel();
			}
			hideTimer = new Timer();
			// The timer fires on its own thread and posts back to the main looper. Comparing with
			// the captured dialog keeps a stale timer from dismissing a newer dialog.
			final LoadingDialog shown = instance;
			hideTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					MailApplication.getInstance().getApplicationHandler().post(new Runnable() {

						@Override
						public void run() {
							if (instance == shown) {
								dismissLoading();
							}
						}
					});
				}
			}, delay);
		}
	}

	/**
	 * Stops the timer only when no dialog is tracked or the dismissed dialog is the tracked one,
	 * so dismissing an older dialog does not cancel a newer dialog's timeout.
	 */
	private static void cancelHideTimer(final DialogInterface dialog) {
		if (hideTimer != null && (instance == null || instance == dialog)) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	public static void hideLoading() {
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			dismissLoading();
		} else {
			MailApplication.getInstance().getApplicationHandler().post(new Runnable() {

				@Override
				public void run() {
					hideLoadingPosted();
				}

			});
		}
	}

	private static void hideLoadingPosted() {
		dismissLoading();
	}

	/**
	 * A failing dismiss is logged, and instance is still cleared so the next show creates a new
	 * dialog.
	 */
	private static void dismissLoading() {
		if (hasLoading()) {
			try {
				instance.dismiss();
			} catch (Exception e) {
				LogUtils.exception(e);
			}
			instance = null;
		}
	}

	public static boolean hasLoading() {
		return instance != null && instance.isShowing();
	}

	/***
	 * back키 비활성화
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; all other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
