/*
 * Base activity that plays subclass-supplied animations when it starts another activity, and plays
 * them in reverse when it finishes. It also drives the status and navigation bar flags. Each start
 * and finish override calls overridePendingTransition with the pair returned by getTranslate.
 * System UI visibility is recomputed in one place, updateSystemUi, from three fields:
 * multi-window, full screen and status-bar style. The first two are tested in that order, and the
 * style only counts outside both. onCreate also pulls the content view up by the status bar height
 * on old platforms or in multi-window, except in the walkthrough and splash screens.
 * setContentView swaps in a bundled font when the environment font type is 1.
 */
package net.daum.android.solmail;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ui.Logger2;
import app.update.EnvManager;
import net.daum.android.mail.starting.SplashActivity;
import net.daum.android.mail.walkthroughs.WalkthroughsActivity;
import net.daum.android.solmail.widget.FontChangeCrawler;
import net.daum.mf.tiara.TiaraAppCompatBaseActivity;

public abstract class TranslateBaseActivity extends TiaraAppCompatBaseActivity {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition only affects the transition if it is called right after
		// startActivity or finish, so this must stay after the super call.
		applyTransition();
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		applyTransition();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		applyTransition();
	}

	@Override
	public void finish() {
		super.finish();
		reverseTransition();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		reverseTransition();
	}

	private void applyTransition() {
		// getTranslate must return exactly two animation resource ids, enter then exit. A null
		// array or any other length leaves the platform default transition.
		if (getTranslate() != null && getTranslate().length == 2) {
			overridePendingTransition(getTranslate()[0], getTranslate()[1]);
		}
	}
	
	private void reverseTransition() {
		if (getTranslate() != null && getTranslate().length == 2) {
			// The same pair with the arguments swapped: the second id animates the returning
			// activity and the first animates this one leaving.
			overridePendingTransition(getTranslate()[1], getTranslate()[0]);
		}
	}

	protected abstract int[] getTranslate();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Set before updateSystemUi so that the first flag update already takes the
			// multi-window branch.
			isMultiWindow = isInMultiWindowMode();
		}
		updateSystemUi();
		int margin = 0;
		if (!((Object) this instanceof WalkthroughsActivity) && !((Object) this instanceof SplashActivity)) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// getDimension returns pixels. A 72 px status bar height gives a top margin of
				// -72, which shifts the content up by that amount.
				margin = (int) getResources().getDimension(R.dimen.status_bar_height) * -1;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
				margin = (int) getResources().getDimension(R.dimen.status_bar_height) * -1;
			}

			if (margin != 0) {
				View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
				// These early returns end onCreate, but the margin step is its last work anyway.
				if (decorView == null)
					return;
				View content = decorView.findViewById(android.R.id.content);
				if (content == null)
					return;

				// Only linear, frame and relative layout params get the margin. Any other type is
				// reported by class name and the content is left in place.
				ViewGroup.LayoutParams layoutParam = content.getLayoutParams();
				if (layoutParam instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) layoutParam).topMargin = margin;
				} else if (layoutParam instanceof FrameLayout.LayoutParams) {
					((FrameLayout.LayoutParams) layoutParam).topMargin = margin;
				} else if (layoutParam instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) layoutParam).topMargin = margin;
				} else {
					Logger2.reportError(layoutParam.getClass().getName(), new RuntimeException(""));
				}
			}
		}
	}

	boolean isMultiWindow = false;
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On API 21 and 22 the status bar colour is applied again on every focus change, as well
		// as in updateSystemUi.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTransparentStatusBar();
		}
	}

	boolean isFullScreen = false;
	/**
	 * The full screen request is stored even while in multi-window mode, and it takes effect once
	 * multi-window ends.
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
		updateSystemUi();
	}

	private void updateSystemUi() {
		if (isMultiWindow) {
			Logger2.verbose("TranslateBaseActivity", "multi window mode");
			// This replaces all other flags with the light status bar flag alone, so the
			// layout-stable and fullscreen-layout flags are dropped in multi-window mode.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else if (isFullScreen) {
			Logger2.verbose("TranslateBaseActivity", "full screen mode");
			// Hides both bars. With immersive sticky, a swipe shows them only briefly.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //light
			// When isStatusBarLight is false, the default, the light-status-bar flag is added and
			// the status bar icons are drawn dark. When it is true, only the default flags are set
			// and the icons stay light.
			if (!isStatusBarLight) {
				Logger2.verbose("TranslateBaseActivity", "normal light mode");
				getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				Logger2.verbose("TranslateBaseActivity", "normal mode");
				getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag());
			}
		} else {
			getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag());
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTransparentStatusBar();
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);

		isMultiWindow = isInMultiWindowMode;
		updateSystemUi();
	}

	boolean isStatusBarLight = false;
	/**
	 * Below API 23 the call is ignored and the field stays false.
	 */
	public void setStatusBarStyleLight(boolean isLight) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //light
			this.isStatusBarLight = isLight;
			updateSystemUi();
		}
	}

	/**
	 * Lets content lay out behind the status bar while keeping stable insets. Subclasses may
	 * override this, and every non-full-screen branch above uses it.
	 */
	protected int getDefaultFlag() {
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	}

	@TargetApi(21)
	private void setTransparentStatusBar() {
		Window window = getWindow();
		// setStatusBarColor only takes effect when the window draws system bar backgrounds and the
		// translucent status flag is cleared.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_33));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Fonts are replaced after inflation so that the crawler can reach the inflated views.
		// Only this layout-id overload is covered. If loading the font fails, the stack trace is
		// printed and the default fonts remain.
		super.setContentView(layoutResID);
		// font type 1: nanum font
		if (EnvManager.getInstance().getFontType() == 1) {
			try {
				Typeface newTypeface = ResourcesCompat.getFont(this, R.font.nanum_light);
				FontChangeCrawler fontChanger = new FontChangeCrawler(newTypeface);
				fontChanger.replaceFonts(findViewById(android.R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
