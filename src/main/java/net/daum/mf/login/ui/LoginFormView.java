/*
 * A login form view that wires its inflated child views to an outside LoginFormListener and keeps
 * two option checkboxes in shared preferences. onFinishInflate looks up the children and installs
 * listeners. onAttachedToWindow gets the input method service and restores the checkbox states.
 * onDetachedFromWindow hides the soft keyboard and swaps in a no-op listener. Button clicks are
 * turned into listener requests, and an image-based keypad panel slides in and out below the
 * inputs. The checkbox handlers cross-link the two options: checking simple login also checks auto
 * login, and unchecking auto login unchecks simple login.
 */
package net.daum.mf.login.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.daum.mf.login.R;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.SharedPreferenceUtil;

public class LoginFormView extends FrameLayout implements View.OnClickListener {

	/**
	 * A no-op listener, so callbacks can be invoked without null checks before a real listener is
	 * set and after the view is detached.
	 */
	private static LoginFormListener emptyListener = new LoginFormListener() {

		@Override
		public final void onRequestBrowserForResult(String url) {
		}

		@Override
		public final void onRequestAlert(int messageResId) {
		}

		@Override
		public final void onRequestActivity(Class cls, int requestCode) {
		}

		@Override
		public final void onRequestLoginForKakaoLogin() {
		}

		@Override
		public final void onRequestLoginForDaumLogin(String id, String password) {
		}

		@Override
		public final void onRequestBrowser(String url) {
		}
	};

	/**
	 * Name of the shared preferences file that holds both option flags.
	 */
	public static final String PREF_LOGIN = "net.daum.mf.login";
	public static final String PREF_KEY_AUTO_LOGIN = "preference.key.auto.login";
	public static final String PREF_KEY_SIMPLE_LOGIN = "preference.key.simple.login";

	/**
	 * The only login type mode that setLoginTypeMode acts on.
	 */
	public static final int LOGIN_TYPE_MODE_ID = 0x1;

	/**
	 * Set only in onAttachedToWindow, so it stays null until the view is first attached, and
	 * keyboard calls are skipped while it is null.
	 */
	InputMethodManager inputMethodManager;

	private View customTitleBar;
	private TextView titleText;
	private View defaultTitleBar;
	private ImageButton backButton;
	EditText loginIdInput;
	View loginIdRemoveButton;
	EditText passwordInput;
	View passwordRemoveButton;
	private CheckedTextView autoLoginCheckBox;
	private CheckedTextView simpleLoginCheckBox;
	private TextView loginDescText;
	private Button loginButton;
	private View findIdButton;
	private View findPwButton;
	private View joinButton;
	private View loginTypeSeparator;
	private View kakaoLoginButton;
	private ToggleButton showKeyboardButton;
	private ToggleButton showSpecialKeyboardButton;
	private View optionCheckBoxes;

	private SharedPreferences preferences;

	/**
	 * Every click and editor action goes through this field without a null check, so it must never
	 * hold null.
	 */
	LoginFormListener listener = emptyListener;

	private int loginTypeMode = LOGIN_TYPE_MODE_ID;
	/**
	 * Tracks which keypad image was last requested: 0 for none yet, 0x1 for normal, 0x2 for
	 * special.
	 */
	private int currentKeyboardMode = 0x0;

	public LoginFormView(Context context) {
		super(context);
	}

	public LoginFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public LoginFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Pass a non-null listener. onDetachedFromWindow replaces it with emptyListener, so it must be
	 * set again after each re-attach.
	 */
	public void setLoginFormListener(LoginFormListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Preferences are loaded here, before onAttachedToWindow reads them to restore the
		// checkboxes.
		preferences = SharedPreferenceUtil.getSharedPref(getContext(), PREF_LOGIN);

		customTitleBar = findViewById(R.id.mf_mlex_custom_title_bar);
		titleText = (TextView) findViewById(R.id.mf_mlex_custom_title_bar_title);
		defaultTitleBar = findViewById(R.id.login_custom_title_bar);
		
		backButton = (ImageButton) findViewById(R.id.fragment_login_btn_back);

		loginIdInput = (EditText) findViewById(R.id.mf_mlex_login_id);
		loginIdRemoveButton = findViewById(R.id.mf_mlex_login_id_remove);
		loginIdRemoveButton.setOnClickListener(this);

		passwordInput = (EditText) findViewById(R.id.mf_mlex_login_password);
		passwordRemoveButton = findViewById(R.id.mf_mlex_login_password_remove);
		passwordRemoveButton.setOnClickListener(this);

		loginIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				// The action id from the keyboard is matched here, so Next on the id field moves
				// focus to the password field.
				switch (keyCode) {
					case EditorInfo.IME_ACTION_NEXT:
						passwordInput.requestFocus();
						return true;
					default:
						return false;
				}
			}
		});
		loginIdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typed text is shown bold, and the plain typeface returns once the field is
				// emptied.
				loginIdInput.setTypeface(loginIdInput.getText()
					.length() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void afterTextChanged(Editable s) {
				if (loginIdRemoveButton != null) {
					// The clear button shows only while the field has text: typing "a" shows it,
					// and deleting back to empty hides it.
					loginIdRemoveButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
					loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
				}
			}
		});
		loginIdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			// Text of the id field at the moment it last gained focus. It is compared when focus
			// leaves.
			private String lastFocusedText;

			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (v == loginIdInput) {
					String text = loginIdInput.getText().toString();
					if (hasFocus) {
						lastFocusedText = text;
						loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
					} else {
						// The password is cleared only when a non-empty id was edited. For
						// example, "kim" changed to "lee" clears it, while "" changed to "lee", or
						// "kim" left as "kim", keeps it.
						if (!TextUtils.isEmpty(lastFocusedText) && !lastFocusedText.equals(text)) {
							passwordInput.getText()
								.clear();
						}
						loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
					}
				}
			}
		});

		// Masks the password characters in the field.
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					// Done on the password keyboard submits the form, just like the login button
					// does.
					case EditorInfo.IME_ACTION_DONE:
						listener.onRequestLoginForDaumLogin(loginIdInput.getText().toString(),
									passwordInput.getText().toString());
						return true;
					default:
						return false;
				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordInput.setTypeface(passwordInput.getText()
					.length() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				passwordInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void afterTextChanged(Editable s) {
				if (passwordRemoveButton != null) {
					passwordRemoveButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
					passwordInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
				}
			}
		});
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
				} else {
					passwordInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
				}
			}
		});

		// Container of both option checkboxes, shown or hidden as one unit by
		// setOptionCheckBoxesVisibility.
		optionCheckBoxes = findViewById(R.id.optionCheckBoxes);

		autoLoginCheckBox = (CheckedTextView) findViewById(R.id.checked_auto_login);
		autoLoginCheckBox.setOnClickListener(this);

		simpleLoginCheckBox = (CheckedTextView) findViewById(R.id.checked_simple_login);
		// Simple login uses its own listener, which a caller can replace through
		// setCheckedSimpleLoginClickListener.
		simpleLoginCheckBox.setOnClickListener(simpleLoginClickListener);

		loginDescText = (TextView) findViewById(R.id.mf_mlex_login_desc);
		
		loginButton = (Button) findViewById(R.id.mf_mlex_login_btn);
		loginButton.setOnClickListener(this);
		
		findIdButton = findViewById(R.id.mf_mlex_find_id_btn);
		findIdButton.setOnClickListener(this);
		
		findPwButton = findViewById(R.id.mf_mlex_find_pw_btn);
		findPwButton.setOnClickListener(this);
		
		joinButton = findViewById(R.id.mf_mlex_regi_btn);
		joinButton.setOnClickListener(this);
		
		loginTypeSeparator = findViewById(R.id.mf_mlex_seperator);
		kakaoLoginButton = findViewById(R.id.kakao_login_button);
		kakaoLoginButton.setOnClickListener(this);
		
		showKeyboardButton = (ToggleButton) findViewById(R.id.mf_mlex_show_keyboard_button);
		showKeyboardButton.setOnClickListener(this);
		
		showSpecialKeyboardButton = (ToggleButton) findViewById(R.id.mf_mlex_show_special_keyboard_button);
		showSpecialKeyboardButton.setOnClickListener(this);
		
		findViewById(R.id.mf_mlex_customer_help_text).setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Keyboard helpers need a context attached to a window, so the service is fetched here and
		// not at inflation.
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		// Both options default to checked when nothing has been saved yet. When simple login is
		// checked, the explanation panel starts hidden.
		if ((autoLoginCheckBox != null)
				&& (simpleLoginCheckBox != null) && (preferences != null)) {
			autoLoginCheckBox.setChecked(
				preferences.getBoolean(PREF_KEY_AUTO_LOGIN, true));
			boolean isSimpleLoginChecked = preferences.getBoolean(PREF_KEY_SIMPLE_LOGIN, true);
			simpleLoginCheckBox.setChecked(isSimpleLoginChecked);
			if (isSimpleLoginChecked) {
				removeSimpleLoginInfo();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// loginButton is non-null only once onFinishInflate has run.
		if (loginButton != null) {
			// This view still supplies the window token used to hide the soft keyboard.
			InvalidSafeHideKeyboard(this);
		}
		// Callbacks that arrive after detach go to the no-op listener instead of the old host.
		listener = emptyListener;
	}

	private void InvalidSafeHideKeyboard(View v) {
		// Does nothing before the first attach, when inputMethodManager is still null.
		if ((inputMethodManager != null) && (v != null)) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.mf_mlex_show_keyboard_button) {
			showVirtualKeyboard(0x1);
		} else if (viewId == R.id.mf_mlex_show_special_keyboard_button) {
			showVirtualKeyboard(0x2);
		} else if (viewId == R.id.mf_mlex_login_id_remove) {
			loginIdInput.getText().clear();
			// After clearing a field, its border matches whether it still has focus.
			if (loginIdInput.hasFocus()) {
				loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
			} else {
				loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
			}
		} else if (viewId == R.id.mf_mlex_login_password_remove) {
			passwordInput.getText().clear();
			if (passwordInput.hasFocus()) {
				passwordInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
			} else {
				passwordInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
			}
		} else if (viewId == R.id.checked_auto_login) {
			// CheckedTextView does not toggle itself, so the click toggles it here. Unchecking
			// auto login also unchecks simple login, and shows the simple login explanation panel
			// if that checkbox is visible.
			autoLoginCheckBox.toggle();
			if (!autoLoginCheckBox.isChecked())  {
				simpleLoginCheckBox.setChecked(false);
				if (simpleLoginCheckBox.getVisibility() == VISIBLE) {
					setSimpleLoginInfo();
				}
			}
			// Both flags are saved on every change, checked or unchecked.
			savePreferences();

		} else if (viewId == R.id.mf_mlex_login_btn) {
			listener.onRequestLoginForDaumLogin(
				loginIdInput.getText().toString(),
				passwordInput.getText().toString());

		} else if (viewId == R.id.mf_mlex_find_id_btn) {
			listener.onRequestBrowserForResult("https://member.daum.net/m/find/id.do");

		} else if (viewId == R.id.mf_mlex_find_pw_btn) {
			listener.onRequestBrowserForResult("https://member.daum.net/m/find/password.do");

		} else if (viewId == R.id.mf_mlex_regi_btn) {
			// The request code returned with the join activity's result.
			listener.onRequestActivity(JoinHomeActivity.class, 9029);

		} else if (viewId == R.id.mf_mlex_customer_help_text) {
			listener.onRequestBrowser("https://cs.daum.net/m/faq/site/297");
		} else if (viewId == R.id.kakao_login_button) {
			listener.onRequestLoginForKakaoLogin();
		}
	}

	/**
	 * Default simple login handler. The explanation panel is updated from the state before the
	 * toggle: a checked box that is about to be unchecked shows the panel, and an unchecked box
	 * hides it.
	 */
	private View.OnClickListener simpleLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (simpleLoginCheckBox.isChecked()) {
				setSimpleLoginInfo();
			} else {
				removeSimpleLoginInfo();
			}

			// Toggled only after the panel update, which depends on the old state.
			simpleLoginCheckBox.toggle();

			// If accounts may not be modified on this device, the check is reverted and the host
			// shows an alert. Otherwise checking simple login forces auto login on. Example: auto
			// off and simple off, click gives simple on, and auto is switched on too.
			if (simpleLoginCheckBox.isChecked() && CommonUtils.shouldDisableModifyAccounts(getContext())) {
				simpleLoginCheckBox.setChecked(false);
				listener.onRequestAlert(R.string.mf_mlex_need_to_login_as_primary_user);
			} else if (simpleLoginCheckBox.isChecked() && !autoLoginCheckBox.isChecked()) {
				autoLoginCheckBox.setChecked(true);
			} 
			// The saved state follows any revert or forced auto login from the branches above.
			savePreferences();
		}
	};

	public void setCheckedSimpleLoginClickListener(View.OnClickListener listener) {
		// Passing null restores the default handler.
		if (listener != null) {
			simpleLoginCheckBox.setOnClickListener(listener);
		} else {
			simpleLoginCheckBox.setOnClickListener(simpleLoginClickListener);
		}
	}

	public void removeTitleText() {
		// Only the custom title bar's text is cleared.
		titleText.setText(null);
	}

	public void setTitleCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void setLoginId(String id) {
		loginIdInput.setText(id);

		final View passwordView = passwordInput;
		// The 300 ms delay gives the id text time to settle before focus moves to the password
		// field and the soft keyboard is requested. Nothing happens if the view has never been
		// attached.
		passwordView.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (inputMethodManager != null) {
					passwordView.requestFocus();
					inputMethodManager.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
				}
			}

		}, 300);
		// Runs at once, not after the delay.
		passwordInput.setCursorVisible(true);
	}

	public void setLoginIdEnabled(boolean enabled) {
		loginIdInput.setEnabled(enabled);
		// The clear button is hidden while the id cannot be edited.
		loginIdRemoveButton.setVisibility(enabled ? VISIBLE : GONE); 
	}

	public void setOptionCheckBoxesVisibility(int visibility) {
		// The simple login explanation panel is hidden whatever visibility is requested.
		removeSimpleLoginInfo();
		optionCheckBoxes.setVisibility(visibility);
	}

	public void setCheckedSimpleLoginInvisible() {
		removeSimpleLoginInfo();
		// INVISIBLE keeps the checkbox's space in the layout. Its hidden state also stops the auto
		// login handler from showing the explanation panel.
		simpleLoginCheckBox.setVisibility(View.INVISIBLE);
	}

	public void setJoinVisivility(int visibility) {
		findViewById(R.id.mf_mlex_regi_btn).setVisibility(visibility);
	}

	/**
	 * Unlike setCheckedSimpleLogin, this does not save to preferences and does not touch the other
	 * checkbox.
	 */
	public void setCheckedAutoLogin(boolean checked) {
		autoLoginCheckBox.setChecked(checked);
	}

	public boolean isCheckedAutoLogin() {
		return autoLoginCheckBox.isChecked();
	}

	public void setCheckedSimpleLogin(boolean checked) {
		// Saves both flags but does not force auto login on, unlike the click handler.
		simpleLoginCheckBox.setChecked(checked);
		savePreferences();
	}

	public boolean isCheckedSimpleLogin() {
		return simpleLoginCheckBox.isChecked();
	}

	public void setLoginReason(String desc, int visibility) {
		loginDescText.setText(desc);
		loginDescText.setVisibility(visibility);
	}
	
	public void setLoginButtonText(int resId) {
		loginButton.setText(resId);
	}
	
	/**
	 * Only the separator changes. The alternate login button keeps its visibility;
	 * hideKakaoLoginButton hides both.
	 */
	public void setLoginTypeButtonVisibility(int visibility) {
		loginTypeSeparator.setVisibility(visibility);
	}

	public void setLoginTypeMode(int mode) {
		// Any mode is stored, but only LOGIN_TYPE_MODE_ID changes the id field's hint, input type
		// and find id button.
		loginTypeMode = mode;
		switch (loginTypeMode) {
			case LOGIN_TYPE_MODE_ID:
				loginIdInput.setHint(R.string.mlex_authentication_hint_id);
				// An email-style keyboard without suggestions is used for typing the id.
				loginIdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
									   							  | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				findIdButton.setVisibility(VISIBLE);
				break;
			default:
				break;
		}
	}

	public int getLoginTypeMode() {
		return loginTypeMode;
	}
	
	public void hideKakaoLoginButton() {
		loginTypeSeparator.setVisibility(GONE);
		kakaoLoginButton.setVisibility(GONE);
	}
	
	public void showVirtualKeyboard(int mode) {
		// The panel and keypad image are looked up on each call, so they must be in the layout.
		// Calling the same mode twice in a row collapses the panel, and calling the other mode
		// while it is open only swaps the image. Example: 0x1 opens the normal image, 0x2 switches
		// to the special image, and 0x2 again closes the panel.
		View vg_area = findViewById(R.id.mf_mlex_virtual_keyboard);
		ImageView image_keyboard = (ImageView) findViewById(R.id.mf_mlex_keypad_image);
		
		if (mode == 0x1) { //show normal keyboard.
			// The other toggle is unchecked here, because the clicked ToggleButton has already
			// changed its own state.
			showSpecialKeyboardButton.setChecked(false);
			if (vg_area.getVisibility() == VISIBLE) {
				if (currentKeyboardMode == mode) {	//이미 해당 키패드가 열려 있는 경우
					hideVirtualKeyboard(); // 키패드를 접는다.
				} else {	//특수 키패드가 열려 있는 경우
					image_keyboard.setImageResource(R.drawable.login_keyboard_01); // 일반 키패드로 교체한다.
				}
			} else { // 키패드가 닫혀 있는 경우
				image_keyboard.setImageResource(R.drawable.login_keyboard_01); // 일반 키패드로 교체하고
				showVirtualKeyboard2();	// 키패드를 open
			}
		} else if (mode == 0x2) { // show special keyboard.
			showKeyboardButton.setChecked(false);
			if (vg_area.getVisibility() == VISIBLE) {
				if (currentKeyboardMode == mode) {	// 이미 해당 키패드가 열린 상태이면
					hideVirtualKeyboard(); // 키패드를 접는다.
				} else {	// 일반 키패드가 열려 있는 경우
					image_keyboard.setImageResource(R.drawable.login_keyboard_02);	// 특수 키패드로 교체한다.
				}
			} else {	// 키패드가 닫혀 있는 경우
				image_keyboard.setImageResource(R.drawable.login_keyboard_02);	// 특수 키패드로 교체하고
				showVirtualKeyboard2();	// 키패드를 open
			}
		}
		// Also stored after a close, so the next call with the same mode reopens the panel instead
		// of closing it again.
		currentKeyboardMode = mode;	// 현재 가상 키패드 모드 설정.
	}
	
	private void hideVirtualKeyboard() {
		View vg_area = findViewById(R.id.mf_mlex_virtual_keyboard);
		View view_keypad_image = findViewById(R.id.mf_mlex_keypad_image);
		View loginlayout = findViewById(R.id.mf_mlex_login_layout);
		slideOutKeyboard(vg_area, view_keypad_image, loginlayout);
		// Both toggles are unchecked because the panel is now closed.
		showSpecialKeyboardButton.setChecked(false);
		showKeyboardButton.setChecked(false);
	}
	
	private void slideOutKeyboard(View vg_area, View view_keypad_image, View login_layout) {
		int DURATION = 400;
		// With a keyboard height of 200 px, the login layout starts 200 px lower and moves up to
		// rest, while the keypad image moves 200 px up as it is hidden.
		int height = getResources().getDimensionPixelSize(R.dimen.virtual_keyboard_height);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 1.0f * height, 0.0f);
		animation.setDuration(DURATION);
		login_layout.setAnimation(animation);

		TranslateAnimation animation_image = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1.0f * height);
		animation_image.setDuration(DURATION);
		view_keypad_image.setAnimation(animation_image);
		view_keypad_image.setVisibility(GONE);

		// A zero-offset animation on the panel runs for the same 400 ms as the other two.
		TranslateAnimation keypad_animate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
		keypad_animate.setDuration(DURATION);
		vg_area.setAnimation(keypad_animate);
		vg_area.setVisibility(GONE);
	}
	
	private void showVirtualKeyboard2() {
		View vg_area = findViewById(R.id.mf_mlex_virtual_keyboard);
		View view_keypad_image = findViewById(R.id.mf_mlex_keypad_image);
		View loginlayout = findViewById(R.id.mf_mlex_login_layout);
        slideInKeyboard(vg_area, view_keypad_image, loginlayout);
	}
	
	private void slideInKeyboard(View vg_area, View view_keypad_image, View login_layout) {
		int DURATION = 400;
		int height = getResources().getDimensionPixelSize(R.dimen.virtual_keyboard_height);
		// The reverse of slideOutKeyboard: the login layout and the keypad image both start one
		// keyboard height higher and slide down into place.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -1.0f * height, 0.0f);
		animation.setDuration(DURATION);
		login_layout.setAnimation(animation);

		TranslateAnimation animation_image = new TranslateAnimation(0.0f, 0.0f, -1.0f * height, 0.0f);
		animation_image.setDuration(DURATION);
		view_keypad_image.setAnimation(animation_image);
		view_keypad_image.setVisibility(VISIBLE);

		TranslateAnimation keypad_animate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
		keypad_animate.setDuration(DURATION);
		vg_area.setAnimation(keypad_animate);
		vg_area.setVisibility(VISIBLE);
	}

	private void savePreferences() {
		// apply() writes to disk in the background, and the in-memory preferences update at once.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_KEY_AUTO_LOGIN, autoLoginCheckBox.isChecked());
		editor.putBoolean(PREF_KEY_SIMPLE_LOGIN, simpleLoginCheckBox.isChecked());
		editor.apply();
	}

	public void setLoginFormTitleBar() {
		// Shows the default title bar instead of the custom one.
		defaultTitleBar.setVisibility(VISIBLE);
		customTitleBar.setVisibility(GONE);
	}

	public void removeLoginFormTitleBar() {
		defaultTitleBar.setVisibility(GONE);
		customTitleBar.setVisibility(VISIBLE);
		View v = findViewById(R.id.mf_mlex_custom_title_bar_seperator);
		// The cast requires the separator's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_seperator);
		v.setLayoutParams(params);
	}

	public void setSimpleLoginInfo() {
		// Shows the simple login explanation panel and its arrow together.
		View view = findViewById(R.id.layout_simple_info);
		View view2 = findViewById(R.id.simple_info_arrow);

		view.setVisibility(VISIBLE);
		view2.setVisibility(VISIBLE);
	}

	public void removeSimpleLoginInfo() {
		View view = findViewById(R.id.layout_simple_info);
		View view2 = findViewById(R.id.simple_info_arrow);

		view.setVisibility(GONE);
		view2.setVisibility(GONE);
	}
	
	public void setBackButtonClickListener(OnClickListener listener) {
		// The back button is set only by the caller, so it has no handler until this is called.
		backButton.setOnClickListener(listener);
	}

	public void removePWEditText() {
		// Clears the password and moves focus to it. The border matches whether the focus request
		// succeeded.
		passwordInput.getText().clear();
		// Focus leaving the id field runs its focus listener, which may clear the password again
		// if the id was edited.
		loginIdInput.clearFocus();
		passwordInput.requestFocus();
		if (passwordInput.hasFocus()) {
			passwordInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
		} else {
			passwordInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
		}
	}

	public void moveFocuseToLoginEditText() {
		// The password is cleared before focus returns to the id field, and that field then
		// records its current text as the base for the next compare.
		passwordInput.getText().clear();
		passwordInput.clearFocus();
		loginIdInput.requestFocus();
		if (loginIdInput.hasFocus()) {
			loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_focused);
		} else {
			loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
		}
	}
	
	public void removeFocuseLoginEditText() {
		// Focus is moved to the id field's container, so the id field loses focus and its focus
		// listener runs. The lookup is null-checked, because this id may be absent from the
		// layout.
		View view = findViewById(R.id.layout_login_id_input);
		if (view != null) {
		    view.requestFocus();
		    loginIdInput.setBackgroundResource(R.drawable.view_logininput_border_normal);
		}
	}

	/**
	 * Requests this view sends to its host. This view does no login, navigation or alerting
	 * itself.
	 */
	public interface LoginFormListener {

		/**
		 * Receives the raw field text, which may be empty. No validation is done first.
		 */
		void onRequestLoginForDaumLogin(String loginId, String password);

		void onRequestLoginForKakaoLogin();

		/**
		 * The class of the activity to start, and the request code for its result.
		 */
		void onRequestActivity(Class cls, int requestCode);

		void onRequestBrowser(String url);

		/**
		 * Used for the find id and find password pages, whose result the host is expected to wait
		 * for.
		 */
		void onRequestBrowserForResult(String url);

		/**
		 * A string resource id for the message to show.
		 */
		void onRequestAlert(int msgStringRes);
	}

}
