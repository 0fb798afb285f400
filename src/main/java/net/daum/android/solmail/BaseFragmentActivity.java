/*
 * Abstract base activity that applies the stored font theme and language before creation and
 * records each instance's lifecycle stage. It also keeps a count of resumed-minus-paused
 * activities in a static counter shared by all instances. When that count reaches zero and no
 * activity is being opened, a static handler is armed to run background work after 500 ms and
 * cache clearing after 30 s; either message is dropped if any activity has resumed by the time it
 * arrives. onResume sends the user to the password screen when a password is enabled and not yet
 * released, and onActivityResult updates those flags. Other members provide a menu-key popup, a
 * rating prompt, page and click tracking, snackbars, a default result on finish, and
 * keyboard-driven resizing through one shared layout listener per activity.
 */
package net.daum.android.solmail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.GlobalLayoutChangeListenerImpl;
import net.daum.android.solmail.activity.PasswordActivity;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.activity.write.NewWriteActivity;
import net.daum.android.solmail.cache.MemoryCache;
import net.daum.android.solmail.cryto.CipherTextCacheManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.profile.AbstractProfileAPI;
import net.daum.android.solmail.util.ADIDStatusUpdater;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.EvaluateUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.PopupMenu;

public abstract class BaseFragmentActivity extends TranslateBaseActivity implements PopupMenu.OnPopupMenuClickListener {
	private static final String logTag = BaseFragmentActivity.class.getSimpleName();
	public Dialog dialog;

	private PopupMenu menuPopup;
	/**
	 * Font theme, preview and archive flags are read from EnvManager at construction and later
	 * compared against fresh values in checkOnChangeLayoutSetting to detect setting changes.
	 */
	private int fontTheme = EnvManager.getInstance().getFontTheme();
	private boolean displayPreview = EnvManager.getInstance().isDisplayPreview();
	protected boolean canUseArchive = EnvManager.getInstance().canUseArchive();
	/**
	 * Set at the end of each lifecycle callback, so it holds the last callback that completed; it
	 * is null before onCreate finishes.
	 */
	private ActivityState activityState;
	public ActivityState getActivityState() {
		return activityState;
	}

	//제일 위 activity하고 현재 올라오는 activity를 구분하기 위한 static값
	protected static int forgoundCount = 0;
	/**
	 * Called with true from onResume and false from onPause, so the static count is shared across
	 * every instance. For example, A resumes (count 1) and then pauses (count 0): if no activity
	 * is marked as opening, the delayed background messages are scheduled. If B resumes before
	 * they fire, the count is 1 again and the handler skips them.
	 */
	private void onForegroundChanged(boolean isForgound) {
		if (isForgound) {
			forgoundCount++;
		} else {
			forgoundCount--;
		}

		LogUtils.v(logTag, "gobackground count:" + forgoundCount);

		if (forgoundCount == 0) {
			LogUtils.i(logTag, "gobackground check:" + MailApplication.getInstance().isOpeningActivity() + ":: " + getLocalClassName());
			if (!MailApplication.getInstance().isOpeningActivity()) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						reverseTransition();
					}
				};

				MailThreadPool.getPool().execute(r);
			}
		}

		// Applies only on API 21 and 22 (LOLLIPOP up to, but not including, M), and runs on every
		// foreground change, not only when the count hits zero.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			getWindow().setStatusBarColor(Color.parseColor("#60bebebe"));
	}

	/**
	 * Clears any pending messages first, so repeated trips to the background restart both timers
	 * instead of queueing duplicates.
	 */
	private static void reverseTransition() {
		backgroundHandler.removeMessages(1);
		backgroundHandler.removeMessages(2);

		backgroundHandler.sendMessageDelayed(Message.obtain(backgroundHandler, 1), 500);
		backgroundHandler.sendMessageDelayed(Message.obtain(backgroundHandler, 2), 30 * 1000);
	}

	static Handler backgroundHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The count is checked again at delivery time because an activity may have resumed
			// during the delay; in that case the whole message is ignored.
			if (MailApplication.getInstance() == null||forgoundCount!=0) {
				LogUtils.i(logTag, "background event:" + msg.what+" skip !!! forgoundCount: "+forgoundCount);
				return;
			}

			LogUtils.v(logTag, "background event:" + msg.what);
			switch (msg.what) {
			case 1:
				MailApplication.getInstance().goBackground();
				MailSnackbar.getInstance().clearLazySnackbar();
				// Resetting this flag marks the next tracked event after a return from the
				// background as the first one.
				firstTrackedEvent = true;
				break;
			case 2:
				DynamicShortcutFactory.set(MailApplication.getInstance().getApplicationContext());
				MailThreadPool.getPool().execute(new ADIDStatusUpdater(MailApplication.getInstance().getApplicationContext()));

				AbstractProfileAPI.clearCache();
				MemoryCache.getInstance().clear();
				CipherTextCacheManager.getInstance().evictAll();
				break;
			}
		}
	};

	protected  void logLifeCycle(String name){
		LogUtils.v(logTag, "LifeCycle ["+ getClass().getSimpleName() + "] " + name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logLifeCycle("onCreate start");
		LogUtils.i(logTag, "BaseFragmentActivity - onCreate :: " + getLocalClassName());

		// The theme is set before super.onCreate so that views inflated during creation pick up
		// the font style.
		setTheme(getThemeResId(EnvManager.getInstance().getFontTheme()));
		MailApplication.getInstance().changeLanguage(getApplicationContext());

		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and again from onNewIntent, so the transition is suppressed
		// both on first launch and on re-delivery.
		handleByScheme(getIntent());

		TrackedLogManager.setPageUniqueForActivity(this);
		activityState = ActivityState.CREATED;
		logLifeCycle("onCreate end");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logLifeCycle("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		MailApplication.getInstance().changeLanguage(getApplicationContext());
	}

	/**
	 * Maps the display's current rotation to an ActivityInfo orientation constant; ROTATION_0 and
	 * any unlisted value fall back to portrait.
	 */
	protected int getScreenOrientation() {
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (rotation) {
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
		}
		return orientation; // android.content.pm.ActivityInfo.SCREEN_ORIENTATION_*
	}


	@Override
	public void onNewIntent(Intent intent) {
		logLifeCycle("onNewIntent");
		super.onNewIntent(intent);
		handleByScheme(intent);
	}

	private void handleByScheme(Intent intent) {
		if (intent.getBooleanExtra("byScheme", false)) {
			// disable the transition effect
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup menu reports that it hid itself, the touch is consumed and never reaches
		// the views.
		if (menuPopup != null && menuPopup.checkHide())
			return true;

		boolean result = false;
		// Any exception thrown during normal dispatch is caught and the event is reported as
		// unhandled (false).
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Maps 0 to small text, 2 to big text and any other value to normal text. As a side effect it
	 * stores the value in fontTheme, which is then compared by checkOnChangeLayoutSetting.
	 */
	private int getThemeResId(int fontTheme) {
		int themeResId;
		switch (fontTheme) {
		case 0:
			themeResId = R.style.TextSmall;
			break;
		case 2:
			themeResId = R.style.TextBig;
			break;
		default:
			themeResId = R.style.TextNormal;
			break;
		}
		this.fontTheme = fontTheme;

		return themeResId;
	}

	/**
	 * Compares each cached setting with the current EnvManager value and updates the cache. For
	 * example, if the font moves from 1 to 2, TextBig is applied and themeChanged becomes true.
	 * The hook is always called, even when nothing changed, and the return value tells whether
	 * anything did.
	 */
	protected boolean checkOnChangeLayoutSetting() {
		boolean themeChanged = false;
		final int ft = EnvManager.getInstance().getFontTheme();
		if (this.fontTheme != ft) {
			this.fontTheme = ft;
			setTheme(getThemeResId(this.fontTheme));
			themeChanged = true;
		}

		boolean previewChanged = false;
		final boolean dp = EnvManager.getInstance().isDisplayPreview();
		if (this.displayPreview != dp) {
			this.displayPreview = dp;
			previewChanged = true;
		}

		boolean archiveChanged = false;
		final boolean ca = EnvManager.getInstance().canUseArchive();
		if (this.canUseArchive != ca) {
			this.canUseArchive = ca;
			archiveChanged = true;
		}

		onChangeLayoutSetting(themeChanged, previewChanged, archiveChanged);

		return themeChanged || previewChanged || archiveChanged;
	}

	/**
	 * Empty hook for subclasses; it receives which of the three settings differed from the cached
	 * values.
	 */
	protected void onChangeLayoutSetting(boolean themeChanged, boolean previewChanged, boolean archiveChanged) {
	}

	@Override
	public void onStart() {
		super.onStart();
		logLifeCycle("onStart");
		MailSnackbar.getInstance().setForgroundActivity(this);
		activityState = ActivityState.STARTED;
	}

	@Override
	public void onResume() {
		logLifeCycle("onResume start");
		// Page tracking and the foreground increment run before super.onResume.
		sendPage();
		onForegroundChanged(true);
		super.onResume();
		logLifeCycle("onResume end");

		LogUtils.w("PASSWORD", "PASSWD use:" + EnvManager.getInstance().usePassword() + " check:" + MailApplication.getInstance().isCheckingPassword() + ", released:" + MailApplication.getInstance().isReleasePassword() + ",  ignore:" + MailApplication.getInstance().isIgnorePasswordTemporary() + " :: " + getLocalClassName());
		// All four conditions must hold. Setting the checking flag before navigating keeps later
		// resumes from opening a second password screen until the flag is cleared in onPause or
		// onActivityResult.
		if (!MailApplication.getInstance().isCheckingPassword() && !MailApplication.getInstance().isReleasePassword() && EnvManager.getInstance().usePassword() && !MailApplication.getInstance().isIgnorePasswordTemporary()) {
			MailApplication.getInstance().setIsCheckingPassword(true);
			ActivityUtils.goPassword(this);
		}
		// Once any activity resumes, the opening flag is cleared, so a later zero count can
		// schedule the background messages.
		if (MailApplication.getInstance().isOpeningActivity())
			MailApplication.getInstance().setOpeningActivity(false);
		MailSnackbar.getInstance().setForgroundActivity(this);
		activityState = ActivityState.RESUMED;

		// Lazy snackbars are shown only after this activity is registered as the foreground one.
		MailSnackbar.getInstance().lazyShow(this);
	}

	@Override
	public void onPause() {
		logLifeCycle("onPause");
		LogUtils.d(logTag, "BaseFragmentActivity - onPause :: " + getLocalClassName());
		onForegroundChanged(false);
		super.onPause();
		// Only a finishing password activity clears the checking flag; pausing it for any other
		// reason leaves the flag set.
		if (this instanceof PasswordActivity && isFinishing()) {
			MailApplication.getInstance().setIsCheckingPassword(false);
		}
		activityState = ActivityState.PAUSED;
	}

	@Override
	public void onStop() {
		logLifeCycle("onStop");
		super.onStop();
		// Any dialog kept in the dialog field, such as the rating prompt, is dismissed when the
		// activity stops.
		dismissDialog();
		activityState = ActivityState.STOPPED;
	}

	@Override
	public void onDestroy() {
		logLifeCycle("onDestroy");
		super.onDestroy();
		// Application-level onDestroy is called for every activity that is destroyed, not just the
		// last one.
		MailApplication.getInstance().onDestroy();
		// The shared keyboard listener is detached here so it does not outlive the view tree.
		if (keyboardLayoutListener != null) {
			keyboardLayoutListener.removeListener();
			keyboardLayoutListener = null;
		}
		activityState = ActivityState.DESTROYED;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logLifeCycle("onSaveInstanceState");
		// Puts a fixed key/value entry into the saved state before the superclass writes its own
		// state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Accepts only an AlertDialog, but stores it in the general Dialog field that dismissDialog
	 * and onStop use.
	 */
	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void dismissDialog() {
		dismissDialog(dialog);
	}

	/**
	 * Does nothing for null or hidden dialogs, and swallows an IllegalArgumentException thrown by
	 * dismiss.
	 */
	public void dismissDialog(Dialog dg) {
		try {
			if (dg != null && dg.isShowing())
				dg.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Stays false unless setResultMail is called; finish reads it to decide whether to force
	 * RESULT_OK.
	 */
	protected boolean isSetResult;
	/**
	 * 결과를 설정했음을 표시한다. 표시하지 않으면 finish 할 때 RESULT_OK 로 덮어쓴다.
	 */
	public void setResultMail(int result) {
		isSetResult = true;
		setResult(result);
	}
	/**
	 * 결과를 설정했음을 표시한다. 표시하지 않으면 finish 할 때 RESULT_OK 로 덮어쓴다.
	 */
	protected void setResultMail(int resultCode, Intent data) {
		isSetResult = true;
		setResult(resultCode, data);
	}

	/**
	 * 공유하기를 통해 들어왔는지 체크한다
	 */
	protected boolean isSharedOpen(String action) {
		// A null or empty action returns false; only the three send actions count as shared.
		boolean isShared = false;
		if (!TextUtils.isEmpty(action)) {
			if (Intent.ACTION_SENDTO.equals(action) ||
					Intent.ACTION_SEND.equals(action) ||
					Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				isShared = true;
			}
		}
		return isShared;
	}

	/**
	 * Each pop is wrapped so that any Throwable from the fragment manager is logged instead of
	 * crashing the caller.
	 */
	public void removeBackStack() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				fm.popBackStack();
			}
		} catch (Throwable e) {
			LogUtils.exception(e);
		}
	}

	@Override
	public void finish() {
		logLifeCycle("finish");
		if (!isSetResult) {
			LogUtils.i(logTag, "BaseFragmentActivity finish() " + getLocalClassName());
			setResult(RESULT_OK);
		}

		// The navigation below runs after super.finish, so the home screen is opened as this
		// activity closes.
		super.finish();

		Intent intent = getIntent();
		String action = intent.getAction();
		// A compose screen opened by sharing or by a mailto link just closes. One opened through
		// the write or writeToMe namespace goes home; any other data also just closes.
		if (this instanceof NewWriteActivity) {
			if (isSharedOpen(action)) {
				return;
			}

			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				SchemeActorRequest schemeActorRequest = new SchemeActorRequest(data);
				String namespaceName = schemeActorRequest.getNamespace();

				// The scheme check comes before the namespace check, so a mailto URI never reaches
				// the home navigation.
				if ("mailto".equals(scheme)) {
					return;
				} else if ("write".equals(namespaceName) || "writeToMe".equals(namespaceName)) { // 작성하기로 들어온 경우 Home 으로 이동해준다.
					ActivityUtils.goHome(this, getIntent(), true);
				}
			}
		} else if (this instanceof ReadActivity) {
			Uri data = intent.getData();
			if (data != null) {
				SchemeActorRequest schemeActorRequest = new SchemeActorRequest(data);
				String namespaceName = schemeActorRequest.getNamespace();
				if ("message".equals(namespaceName)
					|| "exMessage".equals(namespaceName)) {
					ActivityUtils.goHome(this, getIntent(), true);
				}
			}
		}
	}

	protected boolean isShowingMenuPopup() {
		return menuPopup != null && menuPopup.isShowing();
	}

	/**
	 * Returns true when back was consumed by closing the popup. Subclasses can override this to
	 * consume back for their own state, and onBackPressed then skips the default handling.
	 */
	public boolean checkBack() {
		// 메뉴 팝업이 열려있다면 닫는다.
		if (isShowingMenuPopup()) {
			menuPopup.dismiss();
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		logLifeCycle("onBackPressed");
		if (!checkBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onMenuClick(int id) {
		switch (id) {
		case R.id.popup_menu_write:
			sendClick("menu write");
			ActivityUtils.write(BaseFragmentActivity.this);
			break;
		case R.id.popup_menu_config:
			sendClick("menu setting");
			ActivityUtils.openSetting(BaseFragmentActivity.this);
			break;
		}
	}


	/**
	 * Default null means no popup exists, so the menu key falls through to the superclass.
	 */
	protected int[] getOptionsMenu() {
		return null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Toggles only a popup that already exists; it always returns true.
		if (menuPopup != null)
			menuPopup.toggle();
		return true;
	}

	protected boolean showEvaluate() {
		return showEvaluate(null);
	}

	/**
	 * Returns false without showing anything when evaluation is disabled. Otherwise the dialog is
	 * stored in the dialog field so onStop can dismiss it. The callback runs after
	 * EvaluateUtils.work on both the cancel path and the button path.
	 */
	protected boolean showEvaluate(final Runnable callbackRunner) {
		if (!EvaluateUtils.isEnableEvaluate())
			return false;

		String message = EvaluateUtils.getMessage(getApplicationContext());

		dialog = new NewMailDialog.Builder(this)
				.setTitle(R.string.notice)
				.setMessage(message)
				.setPositiveButton(R.string.evaluate_button_positive)
				.setNegativeButton(R.string.evaluate_button_negative)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onEvaluateCancel(callbackRunner);
					}
				})
				.setOnButtonClickListener((dialogInterface, buttonId) -> onEvaluateButtonClick(callbackRunner, buttonId))
				.create();
		dialog.show();

		return true;
	}

	private void onEvaluateCancel(Runnable callbackRunner) {
		// A cancel (for example by back or an outside touch) is reported to EvaluateUtils as the
		// neutral button.
		EvaluateUtils.work(BaseFragmentActivity.this, DialogInterface.BUTTON_NEUTRAL);

		if (callbackRunner != null)
			callbackRunner.run();
	}

	private void onEvaluateButtonClick(Runnable callbackRunner, int buttonId) {
		EvaluateUtils.work(BaseFragmentActivity.this, buttonId);

		if (callbackRunner != null)
			callbackRunner.run();
	}

	/**
	 * Tracking failures are logged and swallowed so they never interrupt onResume.
	 */
	protected void sendPage() {
		try {
			TrackedLogManager.sendPage("MAIN_MANGO",
					getClass().getSimpleName(), pageUniqueId);
		} catch (Exception e) {
			LogUtils.exception(logTag, "SEND_PAGE_TIARA_ERROR", e);
		}
	}

	/**
	 * Sends the click together with the stored page id and the raw click coordinates, and swallows
	 * any exception after logging it.
	 */
	public void sendClick(String clickCode) {
		try {
			TrackedLogManager.sendClick(
					"MAIN_MANGO",
					getClass().getSimpleName(),
					clickCode,
					pageUniqueId,
					clickRawPosX,
					clickRawPosY);
		} catch (Exception e) {
			LogUtils.exception(logTag, "SEND_CLICK_TIARA_ERROR", e);
		}
	}

	public Account getAccount() {
		return AccountManager.getInstance().getAccount();
	}

	/**
	 * Shared by all activities; set to true at start and again by background message 1, and
	 * cleared through the setter.
	 */
	static boolean firstTrackedEvent = true;
	public static boolean isFirstTrackedEvent(){
		return firstTrackedEvent;
	}
	public static void setIsFirstTrackedEvent(boolean isFirst){
		firstTrackedEvent = isFirst;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The popup is built once, on the first menu-key press, from getOptionsMenu. Later presses
		// reuse it, and if getOptionsMenu returns null the key goes to super.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (menuPopup == null) {
				int[] menuArr = getOptionsMenu();
				if (menuArr != null)
					menuPopup = new PopupMenu(this, menuArr, this);
			}
			if (menuPopup != null) {
				menuPopup.toggle();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("PASSWORD", "BaseFragmentActivity - onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ",data=" + data + " :: " + getLocalClassName());
		// Request code 1067 is handled entirely here and never passed to super. Any result clears
		// the checking flag. RESULT_OK marks the password released, and RESULT_FIRST_USER also
		// finishes this activity.
		if (requestCode == 1067) {
			if (resultCode == RESULT_OK) {
				MailApplication.getInstance().setIsReleasePassword(true);
				MailApplication.getInstance().setIsCheckingPassword(false);
			} else if (resultCode == RESULT_FIRST_USER) {
				LogUtils.d("PASSWORD", "    RESULT_FIRST_USER");
				MailApplication.getInstance().setIsReleasePassword(false);
				MailApplication.getInstance().setIsCheckingPassword(false);
				finish();
			} else {
				MailApplication.getInstance().setIsReleasePassword(false);
				MailApplication.getInstance().setIsCheckingPassword(false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		LogUtils.d(logTag, "BaseFragmentActivity startActivity intent:" + intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		LogUtils.d(logTag, "startActivityForResult startActivity intent:" + intent + ", requestCode:" + requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The Spanned overloads pass plain text, so styling spans are dropped.
	 */
	public Snackbar snackbar(Spanned Spanned, String actionString, View.OnClickListener listener) {
		return MailSnackbar.getInstance().snackbar(this, Spanned.toString(), actionString, Snackbar.LENGTH_LONG, listener);
	}

	public Snackbar snackbar(String string, String actionString, View.OnClickListener listener) {
		return MailSnackbar.getInstance().snackbar(this, string, actionString, Snackbar.LENGTH_LONG, listener);
	}

	/**
	 * The warn variants pass duration 1 where the plain variants pass LENGTH_LONG.
	 */
	public Snackbar snackbarWarn(Spanned Spanned, String actionString, View.OnClickListener listener) {
		return MailSnackbar.getInstance().snackbar(this, Spanned.toString(), actionString, 1, listener);
	}

	public Snackbar snackbarWarn(String string, String actionString, View.OnClickListener listener) {
		return MailSnackbar.getInstance().snackbar(this, string, actionString, 1, listener);
	}

	//keyboard layout change Listener
	GlobalLayoutChangeListenerImpl keyboardLayoutListener;
	/**
	 * Written by both windowModeChangeWhenKeyboardOpen and buttonMarginChangeWhenKeyboardOpen, so
	 * the most recent call sets the height that is restored on close.
	 */
	int savedLayoutHeight;
	public void registerKeyboardLayoutChangeListener(View top, GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener listener) {
		// The global layout listener is created only on the first call with a non-null top view;
		// later calls add callbacks to that same object and ignore top.
		if (keyboardLayoutListener == null && top != null) {
			keyboardLayoutListener = new GlobalLayoutChangeListenerImpl(this, top);
			top.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		}
		keyboardLayoutListener.registerKeyboardLayoutChangeListener(listener);
	}
	public void unregisterKeyboardLayoutChangeListener(GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener listener) {
		// unregister returns the remaining callback count; at zero the global listener is removed
		// and the field is cleared so a later register creates a new one.
		if (keyboardLayoutListener != null && keyboardLayoutListener.unregisterKeyboardLayoutChangeListener(listener) == 0) {
			keyboardLayoutListener.removeListener();
			keyboardLayoutListener = null;
		}
	}

	/**
	 * 키보드가 열릴 때 원래의 뷰의 높이를 저장하기 위해 사용하는 변수이다.
	 */
	protected int originalHeight = -99;

	/**
	 * Passing -1 as systemUiFlag leaves the system UI flags alone on both open and close.
	 */
	public void windowModeChangeWhenKeyboardOpen(final View layoutHeightControlView, final int systemUiFlag, final GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener listener) {
		savedLayoutHeight = layoutHeightControlView.getLayoutParams().height;

		registerKeyboardLayoutChangeListener(layoutHeightControlView, new GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener() {
			@Override
			public void onKeyboardLayoutChange(View top, boolean open, int heightDiff, int keyboardHeight) {
				// In multi-window mode on API 24 and above no resizing is done; the event is only
				// forwarded to the caller's listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
					if (listener != null)
						listener.onKeyboardLayoutChange(top, open, heightDiff, keyboardHeight);
					return;
				}

				if (open) {
					if (systemUiFlag != -1)
						getWindow().getDecorView().setSystemUiVisibility(systemUiFlag);

				/*
				 * 키보드가 열렸을 때 원래 높이값을 저장한다.
				 */
					if (originalHeight == -99)
						originalHeight = layoutHeightControlView.getHeight();

					ViewGroup.LayoutParams params = layoutHeightControlView.getLayoutParams();

					// Example: original height 1800 px and keyboard 700 px give 1100 px. On API 15
					// or lower, with a MATCH_PARENT layout, heightDiff minus the keyboard height
					// is used instead.
					if(savedLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						params.height = heightDiff - keyboardHeight;
					} else {
						params.height = originalHeight - keyboardHeight;
					}

					layoutHeightControlView.setLayoutParams(params);
				} else {
					if (systemUiFlag != -1)
						getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

					// Resetting the marker makes the next open measure the view again.
					originalHeight = -99;

					ViewGroup.LayoutParams params = layoutHeightControlView.getLayoutParams();
					params.height = savedLayoutHeight;

					layoutHeightControlView.setLayoutParams(params);
				}

				if (listener != null)
					listener.onKeyboardLayoutChange(top, open, heightDiff, keyboardHeight);
			}
		});
	}

	protected void alignCenterWhenKeyboardOpen(final Context context, View top, final RelativeLayout alignLayout) {
		registerKeyboardLayoutChangeListener(top, new GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener() {
			@Override
			public void onKeyboardLayoutChange(View top, boolean open, int heightDiff, int keyboardHeight) {
				if (open) {
					// Example: heightDiff 1600, keyboard 600, and 81 dp converting to 162 px give
					// a layout 838 px tall. On close the height goes back to heightDiff.
					int h = UIUtils.convertDipToPx(context, 81);     //위쪽 여백(81dp)을 뺀 높이를 적용
					// Each event replaces the layout params with new RelativeLayout params, so any
					// rules set on the previous params are not kept.
					alignLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightDiff - keyboardHeight - h));
				} else {
					alignLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightDiff));
				}
			}
		});
	}

	/**
	 * 버튼을 가지고 있는 view의 높이를 keypad layout 변경시 맞추기 위해 사용되는 function이다.
	 */
	protected void buttonMarginChangeWhenKeyboardOpen(final Context context, View top, final LinearLayout buttonView) {
		savedLayoutHeight = buttonView.getLayoutParams().height;

		registerKeyboardLayoutChangeListener(top, new GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener() {

			@Override
			public void onKeyboardLayoutChange(View top, boolean open, int heightDiff, int keyboardHeight) {
				if (open) {
					if (originalHeight == -99) {
						originalHeight = buttonView.getHeight();
					}

					// On API 15 or lower the view is shrunk by the keyboard height. On later
					// versions the params are replaced with MATCH_PARENT by WRAP_CONTENT plus a
					// bottom margin equal to the keyboard height, which drops any other settings
					// such as a weight.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						buttonView.getLayoutParams().height = originalHeight - keyboardHeight;
					} else {
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.setMargins(0, 0, 0, keyboardHeight);
						buttonView.setLayoutParams(p);
					}
				} else {
					// Clearing the marker lets the next open measure the button view again.
					// Pre-API-16 devices restore the saved height, and others reset the bottom
					// margin to zero.
					originalHeight = -99;
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						buttonView.getLayoutParams().height = savedLayoutHeight;
					} else {
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.setMargins(0, 0, 0, 0);
						buttonView.setLayoutParams(p);
					}
				}
			}
		});
	}

	@Override
	protected int[] getTranslate() {
		return null;
	}

	/**
	 * The constants are declared with RESUMED before STARTED, so ordinal comparisons do not follow
	 * lifecycle order.
	 */
	public enum ActivityState {
		CREATED,
		RESUMED,
		STARTED,
		PAUSED,
		STOPPED,
		DESTROYED,
	}
}
