/*
 * Collects outgoing (SMTP) server settings for an account and saves it after a live connection
 * test. onCreate takes the account from the intent (or a new one) and pre-fills the fields,
 * falling back to the incoming credentials and a host derived from the incoming host. Every text
 * change and auth-checkbox toggle re-runs areRequiredFieldsFilled to enable the buttons. The
 * buttons and the IME actions all lead to reverseTransition, which copies the fields into the
 * account through updateSystemUi, then runs setTransparentStatusBar's connection test and saves on
 * success. The inputMode extra picks the complete or next button, locks the user id, and changes
 * the IME action and the post-save step.
 */
package net.daum.android.solmail.activity.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.NewMailDialog;

/**
 * The activity is its own text watcher for four inputs, its own click listener for the security
 * row and buttons, and its own editor-action listener for the port and password fields.
 */
public class AccountManualSettingOutgoingActivity extends BaseAccountActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
	
	/**
	 * 이메일주소가 입력되었을 때
	 */
	public static final int MODE_EMAIL = 1;
	
	/**
	 * 사용자ID가 입력되었을 때
	 */
	public static final int MODE_ID = 2;
	
	private EditText userIdInput;
	private EditText passwordInput;
	private EditText serverAddressInput;
	EditText portInput;
	TextView securityText;
	private CompoundButton needAuthCheckbox;
	private Button nextButton;
	private Button completeButton;
	
	/**
	 * Account being edited; it is changed in place by the security picker and by updateSystemUi,
	 * and it is what gets tested and saved.
	 */
	Account account;
	/**
	 * The code treats index 0 as no security, 1 as TLS and 2 as SSL, both when showing the current
	 * value and when picking a port.
	 */
	String[] securityOptions;
	/**
	 * True when the extra "inputMode" is set: the user id is locked, the complete button is used,
	 * and the port IME action becomes DONE.
	 */
	private boolean inputMode;
	/**
	 * Kept in a field so the test callback's finish and onStop can both dismiss it.
	 */
	private Dialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manual_setting_outgoing);
		setStatusBarStyleLight(true);

		Intent intent = getIntent();
		// The extra may be absent, so account can be null here and is replaced further down.
		account = (Account) intent.getSerializableExtra("manualAccount");
		inputMode = intent.getBooleanExtra("inputMode", false);

		securityOptions = getResources().getStringArray(R.array.account_security);
		userIdInput = (EditText) findViewById(R.id.account_manual_setting_userid);
		passwordInput = (EditText) findViewById(R.id.account_manual_setting_password);
		serverAddressInput = (EditText) findViewById(R.id.account_manual_setting_server_address);
		portInput = (EditText) findViewById(R.id.account_manual_setting_port);
		securityText = (TextView) findViewById(R.id.account_manual_setting_security);

		// Both layouts hold an auth toggle; only the one chosen here is made visible and wired up.
		if (SettingUtils.useCompatDevice()) {
			needAuthCheckbox = (CompoundButton) findViewById(R.id.account_manual_setting_need_auth_compat);
		} else {
			needAuthCheckbox = (CompoundButton) findViewById(R.id.account_manual_setting_need_auth);
		}
		needAuthCheckbox.setVisibility(View.VISIBLE);

		nextButton = (Button) findViewById(R.id.account_manual_setting_next_btn);
		completeButton = (Button) findViewById(R.id.account_manual_setting_complete_btn);
		
        @SuppressLint("WrongViewCast")
		LinearLayout activityLayout = (LinearLayout) findViewById(R.id.activity_account_outgoing_layout);
        @SuppressLint("WrongViewCast")
		LinearLayout btnLayout = (LinearLayout) findViewById(R.id.activity_account_manual_outgoing_btn_layout);
        buttonMarginChangeWhenKeyboardOpen(this, activityLayout, btnLayout);

		portInput.setOnEditorActionListener(this);

		if (account == null) {
			account = new Account();
		}

		// autosetOutcoming runs first, but outside inputMode a host derived from the incoming host
		// replaces whatever SMTP host that call set.
		if (TextUtils.isEmpty(account.getSmtpHost())) {

			AccountManager.autosetOutcoming(account);

			// SMTP 호스트가 없으면 수신 호스트의 도메인으로 "smtp." 호스트를 만든다
			if (!inputMode) {
				if (!TextUtils.isEmpty(account.getIncomingHost())) {
					// Example: incoming "imap.example.com" gives index 4, substring "example.com",
					// host "smtp.example.com"; a host with no dot, a leading dot, or nothing after
					// the first dot leaves the SMTP host unchanged.
					int index = account.getIncomingHost().indexOf(".");
					if (index > 0) {
						String smtpHost = account.getIncomingHost().substring(index + 1);
						if (!TextUtils.isEmpty(smtpHost)) {
							smtpHost = "smtp." + smtpHost;
							account.setSmtpHost(smtpHost);
						}
					}
				}

			}
		}

		// SMTP credentials win; the incoming ones are only a fallback for the first visit.
		if (account.getSmtpUserid() != null) {
			userIdInput.setText(account.getSmtpUserid());
		} else if (account.getIncomingUserid() != null) {
			userIdInput.setText(account.getIncomingUserid());
		}
		
		if (account.getSmtpPassword() != null) {
			passwordInput.setText(account.getSmtpPassword());
		} else if (account.getIncomingPassword() != null) {
			passwordInput.setText(account.getIncomingPassword());
		}

		if (account.getSmtpHost() != null) {
			serverAddressInput.setText(account.getSmtpHost());
		}
		
		portInput.setText(String.valueOf(account.getSmtpPort()));

		// TLS is tested before SSL, so an account flagged as both shows TLS.
		if (account.isSMTPTLS()) {
			securityText.setText(securityOptions[1]);
		} else {
			if (account.isSMTPSSL()) {
				securityText.setText(securityOptions[2]);
			} else {
				securityText.setText(securityOptions[0]);
			}
		}

		needAuthCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// OK 버튼 Focusing off, disable 결정
						onForegroundChanged(isChecked);
						// Toggling auth changes which fields are required, so the buttons must be
						// re-evaluated here as well as on text changes.
						setButtonsEnabled(isInputValid());
						sendClick("manual need_login " + Boolean.toString(isChecked));
					}
				});

		userIdInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
		passwordInput.setOnEditorActionListener(this);
		serverAddressInput.addTextChangedListener(this);
		portInput.addTextChangedListener(this);
		securityText.setOnClickListener(this);

		findViewById(R.id.account_manual_setting_security_wrap).setOnClickListener(this);

		onForegroundChanged(true);

		// support color button
		if (inputMode) {
		    userIdInput.setEnabled(false);
            userIdInput.setFocusable(false);
			UIUtils.setBackground(nextButton, UIUtils.getDrawable(this, R.drawable.selector_login_bottom_left_btn_color));
			completeButton.setVisibility(View.VISIBLE);
			completeButton.setOnClickListener(this);
		} else {
			UIUtils.setBackground(nextButton, UIUtils.getDrawable(this, R.drawable.selector_login_bottom_right_btn_color));
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(this);
		}

		// Set by the caller when an earlier attempt failed, so the reason is shown as soon as the
		// screen opens.
		if (intent.hasExtra("errorMessage")) {
			
			String subMessage = intent.getStringExtra("errorMessage");

			dialog = new NewMailDialog.Builder(this)
					.setTitle(R.string.error_auth_account_title)
					.setMessage(R.string.error_auth_account_simple_message)
					.setSubMessage(subMessage)
					.setPositiveButton()
					.create();
			dialog.show();
		}

		// Initial state after pre-filling; text listeners only fire on later edits.
		setButtonsEnabled(isInputValid());
	}

	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.account_manual_setting_port:
            	// DONE on the port always submits; NEXT submits only when auth is off. Returning
            	// false lets the default IME behaviour run.
            	if (actionId == EditorInfo.IME_ACTION_DONE || (!needAuthCheckbox.isChecked() && actionId == EditorInfo.IME_ACTION_NEXT)) {
                    reverseTransition();
                    return true;
                }
                break;
            case R.id.account_manual_setting_password:
        		// Any action from the password field submits.
        		reverseTransition();
                return true;
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if ((viewId == R.id.account_manual_setting_complete_btn) || (viewId == R.id.account_manual_setting_next_btn)) {
			reverseTransition();

		} else if ((viewId == R.id.account_manual_setting_security) || (viewId == R.id.account_manual_setting_security_wrap)) {

			// A stored security that matches no option (for example "" for none) leaves the
			// highlight on index 0; the loop keeps the last match.
			int defaultSecurity = 0;
			String currentSecurity = account.getSmtpSecurity();

			for (int i = 0, length = securityOptions.length; i < length; i++) {
				if (securityOptions[i].toLowerCase(Locale.ENGLISH).equals(currentSecurity)) {
					defaultSecurity = i;
				}
			}

			NewPopupListAdapter adapter = new NewPopupListAdapter(getApplicationContext(), securityOptions);
			adapter.setSelectedItemPosition(defaultSecurity);

			dialog = new NewMailDialog.Builder(this).setTitle(R.string.account_hint_security).setAdapterWithCancelButton(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedSecurity = securityOptions[which];
					securityText.setText(selectedSecurity);

					// Stored lowercased, so the comparison at the start of this branch can find it
					// again.
					account.setSmtpSecurity(selectedSecurity.toLowerCase(Locale.ENGLISH));

					// 보안 없음/TLS는 첫 번째 포트, SSL은 두 번째 포트
					int portIndex = which < 2 ? 0 : 1;
					int port = P.MANUAL_SMTP_PORTS[portIndex];
					portInput.setText(String.valueOf(port));

					sendClick("manual security " + selectedSecurity);
				}
			}).create();

			dialog.show();

			// Logs the value that was current before the user picks a new one.
			sendClick("manual security " + currentSecurity);
		}
	}

	/**
	 * Only acts on false (auth unchecked); checking the box again leaves the IME action as it was.
	 */
	private void onForegroundChanged(boolean flag) {

		if (!flag) {
			if (inputMode == true) {
				portInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				portInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}

	}

	/**
	 * Inputs are disabled before validation so nothing is edited while the account is copied and
	 * tested; a failed copy returns control right away.
	 */
	private void reverseTransition() {
		setInputsEnabled(false);
		if (updateSystemUi()) {
			setTransparentStatusBar();
		} else {
			// 필수필드가 채워지지 않은 경우, 다시 입력할 수 있게 한다.
			setInputsEnabled(true);
		}
	}

	/**
	 * controller) account 정보 갱신
	 */
	private boolean updateSystemUi() {
		
		String userId = userIdInput.getText().toString();
		String password = passwordInput.getText().toString();
		String host = serverAddressInput.getText().toString();
		String security = securityText.getText().toString().toLowerCase(Locale.ENGLISH);
		String port = portInput.getText().toString();

		boolean needAuth = needAuthCheckbox.isChecked();

		if (areRequiredFieldsFilled(userId, password, host, security, port)) {

			// Without auth, any earlier SMTP user id and password stay on the account unchanged.
			if (needAuth) {
				account.setSmtpUserid(userId);
				account.setSmtpPassword(password);
			}
			
			account.setSmtpHost(host);
			
			// Anything other than "tls" or "ssl", such as the no-security label, is stored as "".
			if (security.toLowerCase(Locale.ENGLISH).equals("tls") || security.toLowerCase(Locale.ENGLISH).equals("ssl")) {
                account.setSmtpSecurity(security);
			} else {
			    account.setSmtpSecurity("");
            }
			// A port that is not a number stops the save, so the user can enter it again.
			try {
				account.setSmtpPort(Integer.parseInt(port));
			} catch (NumberFormatException e) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * Shows a progress popup and runs the connection test on account. A passing test saves the
	 * account; a setAccount result of -1 keeps the user on this screen. A failing test shows the
	 * result's message in a dialog.
	 */
	private void setTransparentStatusBar() {
		progressDialog = new NewMailDialog.Builder(this).createProgressPopup();
		progressDialog.show();
		(new ProviderConnectionTestCommand(getApplicationContext())).setParams(account, false, true).setCallback(new CommandCallback() {
			@Override
			public void success(Object o) {
				ProviderConnectionTestCommand.ClientConnectionResult result = (ProviderConnectionTestCommand.ClientConnectionResult) o;

				if (result.isSuccess()) {

					if (inputMode == true) {
						long accountId = AccountManager.getInstance().setAccount(account);
						if(accountId != -1) {
							// 계정별 알림 ID는 계정 ID + 20100
							NotificationHelperFactory.create().cancel(getApplicationContext(), (int) accountId + 20100);
							ActivityUtils.goStart(AccountManualSettingOutgoingActivity.this);
						}
					} else {
						if (AccountManager.getInstance().setAccount(account) != -1) {
							// Push is configured only after a successful save, and only outside
							// inputMode.
							account.getSettings().setUseImapPush(account.isPushEnabled(), true);
							ActivityUtils.goStart(AccountManualSettingOutgoingActivity.this);
						}
					}
				} else {
					String message = result.getMessage() + "\n" + getString(R.string.account_setting_confirm_constrain_save);
					dialog = new NewMailDialog.Builder(AccountManualSettingOutgoingActivity.this)
							.setTitle(R.string.fail)
							.setMessage(message)
							.setSubMessage(result.getSubMessage())
							.setPositiveButton()
							.setOnButtonClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					dialog.show();
				}
			}

			@Override
			public void finish() {
				// Closes the popup and unlocks the inputs that reverseTransition disabled.
				dismissDialog(progressDialog);
				setInputsEnabled(true);
			}
		}).execute(this);
	}

	@Override
	public void onStop() {
		// Keeps the screen usable if it is left while a test is running.
		super.onStop();
		dismissDialog(progressDialog);
		setInputsEnabled(true);
	}

	/**
	 * The security text is not lowercased here; only emptiness is checked, so case makes no
	 * difference.
	 */
	final boolean isInputValid() {
		return areRequiredFieldsFilled(userIdInput.getText().toString(), passwordInput.getText().toString(), serverAddressInput.getText()
				.toString(), securityText.getText().toString(), portInput.getText().toString());
	}

	/**
	 * Expects userId, password, host, security, port in that order, at least five values. Example:
	 * auth off gives start index 2, so an empty user id and password still pass if host, security
	 * and port are filled.
	 */
	private boolean areRequiredFieldsFilled(String... fields) {
		// 인증이 필요 없으면 아이디와 비밀번호는 검사하지 않는다
		int index = needAuthCheckbox.isChecked() ? 0 : 2;

		for (int i = index; i < 5; i++) {
			if (TextUtils.isEmpty(fields[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The flag goes straight to the buttons without a validity check; the next text change or
	 * toggle re-evaluates them.
	 */
	private void setInputsEnabled(boolean enabled) {
		userIdInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		serverAddressInput.setEnabled(enabled);
		securityText.setEnabled(enabled);
		portInput.setEnabled(enabled);
		needAuthCheckbox.setEnabled(enabled);
		setButtonsEnabled(enabled);
	}

	final void setButtonsEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
		completeButton.setEnabled(enabled);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared by all four watched inputs, so any edit re-checks every required field.
		setButtonsEnabled(isInputValid());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
