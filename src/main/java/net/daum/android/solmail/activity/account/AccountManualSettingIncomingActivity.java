/*
 * Collects incoming-server login data (user id, password, host, security and port) for an IMAP or
 * POP3 account, checks it with connection tests, then saves the account or opens the SMTP screen.
 * onCreate fills the fields from the Account in the intent, and the buttons stay enabled only
 * while all five values are filled. A button press or the port field's Next/Done action calls
 * reverseTransition, which copies the inputs into the shared account via updateSystemUi and starts
 * getThemeResId in MODE_EMAIL. If that round fails, getThemeResId runs again in MODE_ID, where the
 * incoming user id drops the domain, and a failed result there shows an error dialog. One Account
 * object is changed in place by every step.
 */
package net.daum.android.solmail.activity.account;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.AccountHeaderView;
import net.daum.android.solmail.widget.NewMailDialog;

import org.apache.commons.lang.StringUtils;

public class AccountManualSettingIncomingActivity extends BaseAccountActivity implements TextWatcher, View.OnClickListener {
    
    /**
     * Modes for getThemeResId: MODE_EMAIL tests with the user id as typed, while MODE_ID first
     * replaces the incoming user id with account.getUserid().
     */
    public static final int MODE_EMAIL = 1;
    public static final int MODE_ID = 2;

    private EditText userIdInput;
    private EditText passwordInput;
    private EditText serverAddressInput;
    EditText portInput;
    /** 보안설정 뷰 */
    TextView securityView;
    /** 메일 서버에서 삭제 설정 뷰 */
    private TextView deleteServerView;
    private Button nextButton;
    private Button completeButton;
    
    /**
     * True when the "inputMode" extra is set: the user id is locked, the complete button is shown
     * instead of next, and a passing test saves the account here instead of opening the SMTP
     * screen.
     */
    boolean inputMode;

    // 계정 정보
    int incomingType;	// 인커밍 타입 (imap=1, pop3=2)
    Account account;	// 계정 모델

    /** 보안 설정 선택 메뉴들 */
    String [] securityOptions;
	/** 메일 서버에서 삭제 여부 */
	private String [] deleteServerOptions;
	
	/**
	 * Progress popup for the connection tests; replaced on each getThemeResId call and dismissed
	 * in the callback's finish() and in onStop.
	 */
	Dialog progressDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manual_setting_incoming);
        setStatusBarStyleLight(true);

        // 인텐트 데이터 읽음
        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra("manualAccount");
        // A missing extra gives a blank account, so the getters below never run on null.
        if (account == null) account = new Account();
        inputMode = intent.getBooleanExtra("inputMode", false);
        // Defaults to IMAP when the extra is absent; any value other than 1 is handled as POP3
        // below.
        incomingType = intent.getIntExtra("incomingType", 1);

        // 보안 설정 옵션 조회
        securityOptions = getResources().getStringArray(R.array.account_security);
        
        // control 연결
        userIdInput = (EditText) findViewById(R.id.account_manual_setting_userid);
        passwordInput = (EditText) findViewById(R.id.account_manual_setting_password);
        serverAddressInput = (EditText) findViewById(R.id.account_manual_setting_server_address);
        portInput = (EditText) findViewById(R.id.account_manual_setting_port);
        securityView = (TextView) findViewById(R.id.account_manual_setting_security);
        findViewById(R.id.account_manual_setting_security_image).setOnClickListener(this);
        findViewById(R.id.account_manual_setting_security_wrap).setOnClickListener(this);
        
        // In inputMode the port key shows Next, otherwise Done; onPortEditorAction treats both
        // alike and submits the form.
        if(inputMode) {
        	userIdInput.setEnabled(false);
        	userIdInput.setFocusable(false);
        	portInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
        	portInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        portInput.setOnEditorActionListener((v, actionId, event) -> onPortEditorAction(v, actionId, event));
        
        if (incomingType == 1) {
        	// Server defaults are filled in only when the stored type differs from IMAP or no host
        	// is set, so a host already set for IMAP survives; the boolean argument picks IMAP
        	// (true) or POP3 (false).
        	if(!account.isIncomingImap() || TextUtils.isEmpty(account.getIncomingHost())) AccountManager.autosetIncoming(account, true);
        	account.setIncomingImapType(1);
        	// POP3 전용 기능 처리
        	findViewById(R.id.account_manual_setting_delete_email_server_wrap).setVisibility(View.GONE);
        	setHeaderSubtitle("IMAP"); // 헤더명 변경
        	findViewById(R.id.bottomPadding).setVisibility(View.VISIBLE);
        } else {
        	if(account.isIncomingImap() || TextUtils.isEmpty(account.getIncomingHost())) AccountManager.autosetIncoming(account, false);
        	account.setIncomingImapType(0);	// POP3 설정 모드
        	
        	// POP3 전용 기능 처리
        	deleteServerView = (TextView) findViewById(R.id.account_manual_setting_delete_email_server);
        	deleteServerView.setOnClickListener(this);
        	findViewById(R.id.account_manual_setting_delete_email_server_image).setOnClickListener(this);
        	findViewById(R.id.account_manual_setting_delete_email_server_wrap).setOnClickListener(this);
        	// Order matters: index 0 means delete on the server and 1 means keep, matching
        	// getDeleteServerLabel and the dialog's which == 0 test.
        	deleteServerOptions = new String[] {getString(R.string.yes), getString(R.string.no)};
        	onForegroundChanged(account.isDeleteEmailServer());
			
        	setHeaderSubtitle("POP3"); // 헤더명 변경
        }
        nextButton = (Button) findViewById(R.id.account_manual_setting_next_btn);
        completeButton = (Button) findViewById(R.id.account_manual_setting_complete_btn);
        
        buttonMarginChangeWhenKeyboardOpen(this, (LinearLayout)findViewById(R.id.activity_account_incoming_layout), (LinearLayout)findViewById(R.id.activity_account_manual_incoming_btn_layout));
       
        if (account == null) account = new Account();

        // The user id falls back to the email when no incoming user id is stored.
        if (account.getIncomingUserid() != null) {
        	userIdInput.setText(account.getIncomingUserid());
        } else if (account.getEmail() != null) {
        	userIdInput.setText(account.getEmail());
        }
        if (account.getIncomingPassword() != null) {
            passwordInput.setText(account.getIncomingPassword());
        }
        if (account.getIncomingHost() != null) {
            serverAddressInput.setText(account.getIncomingHost());
        }
        // Index mapping used across the class: 0 for neither, 1 for TLS, 2 for SSL, so the
        // resource array must keep this order.
        if (account.isIncomingTLS()) {
            securityView.setText(securityOptions[1]);
        } else if (account.isIncomingSSL()) {
        	securityView.setText(securityOptions[2]);
        } else {
        	securityView.setText(securityOptions[0]);
        }
        
        portInput.setText(String.valueOf(account.getIncomingPort()));

        // Watchers are attached after the fields are prefilled, so the setText calls above do not
        // trigger afterTextChanged; the initial button state is set once at the end of onCreate.
        userIdInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        serverAddressInput.addTextChangedListener(this);
        portInput.addTextChangedListener(this);
        securityView.setOnClickListener(this);
        
        // In inputMode the complete button is shown and wired, otherwise the next button; both end
        // in reverseTransition.
        if(inputMode) {
	        UIUtils.setBackground(nextButton, UIUtils.getDrawable(this, R.drawable.selector_login_bottom_left_btn_color));
	        completeButton.setVisibility(View.VISIBLE);
	        completeButton.setOnClickListener(this);
        } else {
	        UIUtils.setBackground(nextButton, UIUtils.getDrawable(this, R.drawable.selector_login_bottom_right_btn_color));
	        nextButton.setVisibility(View.VISIBLE);
	        nextButton.setOnClickListener(this);
        }

        // An "errorMessage" extra is shown as the sub-message under a fixed authentication-failure
        // message.
        if (intent.hasExtra("errorMessage")) {
        	String errorMessage = intent.getStringExtra("errorMessage");
            dialog = new NewMailDialog.Builder(this)
                    .setTitle(R.string.error_auth_account_title)
                    .setMessage(R.string.error_auth_account_simple_message)
                    .setSubMessage(errorMessage)
                    .setPositiveButton()
                    .create();
            dialog.show();
        }

		// Buttons start enabled only if all five fields already hold text.
		setButtonsEnabled(setTransparentStatusBar());
    }
    
    @Override
    public void onResume() {
        overridePendingTransition(0, 0);
        super.onResume();
    }

    /**
     * Next or Done on the port field submits like the buttons and consumes the event; other
     * actions return false and get default handling.
     */
    private boolean onPortEditorAction(TextView v, int actionId, KeyEvent event) {
    	switch (actionId) {
    	case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_DONE:
			reverseTransition();
			return true;
		default:
    		break;
    	}
    	return false;
    }

    private void setHeaderSubtitle(String text) {
    	// 헤더 텍스트 변경
		AccountHeaderView headerView = (AccountHeaderView) findViewById(R.id.header);
		// The base title is set again before appending, so a suffix such as " (IMAP)" never
		// accumulates.
		headerView.setTitleText(R.string.setting_account_logininfo);
		headerView.setTitleText(headerView.getTitleText() + " ("+text+")");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_manual_setting_complete_btn:
        case R.id.account_manual_setting_next_btn:
            reverseTransition();
            break;
        case R.id.account_manual_setting_security:
        case R.id.account_manual_setting_security_image:
        case R.id.account_manual_setting_security_wrap:
        	// Preselects the option whose lowercased label equals the stored security string; with
        	// no match, e.g. an empty string, the first option stays selected.
        	String incomingSecurity = account.getIncomingSecurity();
    		int selectedItemPosition = 0;
    		int i = 0;
    		for (String string : securityOptions) {
    			if (string.toLowerCase(Locale.ENGLISH).equals(incomingSecurity)) {
    				selectedItemPosition = i;
    			}
    			i++;
    		}
    		
        	DialogInterface.OnClickListener securityOptionsListener = new DialogInterface.OnClickListener() {
        		@Override
        	       public void onClick(DialogInterface dialog, int which) {
		     		String incomingSecurity = securityOptions[which];
		            securityView.setText(incomingSecurity);
		            // The lowercased label is stored as it is here; updateSystemUi later keeps
		            // only "tls" or "ssl" and saves anything else as "".
		            account.setIncomingSecurity(incomingSecurity.toLowerCase(Locale.ENGLISH));
		            
		            // Folds the three security indexes into two port slots: 0 (none) and 1 (TLS)
		            // give slot 0, 2 (SSL) gives slot 1. E.g. picking SSL for IMAP writes
		            // P.MANUAL_IMAP_PORTS[1] into the port field, replacing what was typed.
		            which = which < 2 ? 0 : 1;
		            // port 강제 변경
		            int port = incomingType == 1 ? P.MANUAL_IMAP_PORTS[which] : P.MANUAL_POP3_PORTS[which];
		            // Setting the text fires afterTextChanged, which re-checks the buttons.
		            portInput.setText(String.valueOf(port));
		            
		            sendClick("manual security " + incomingSecurity);
		        }
		    };
		    
        	NewPopupListAdapter adapter = new NewPopupListAdapter(getApplicationContext(), securityOptions);
        	adapter.setSelectedItemPosition(selectedItemPosition);
    		
        	dialog = new NewMailDialog.Builder(this)
	            .setTitle(R.string.account_hint_security)
	            .setAdapterWithCancelButton(adapter, securityOptionsListener)
	            .create();
    		dialog.show();
    		break;
        case R.id.account_manual_setting_delete_email_server:
    	case R.id.account_manual_setting_delete_email_server_image:
    	case R.id.account_manual_setting_delete_email_server_wrap:
    	
        	boolean deleteServer = account.isDeleteEmailServer();
        	// Yes is index 0, so an account that deletes on the server preselects the first entry.
        	int selectedItemPosition3 = deleteServer ? 0 : 1;
    		
    		DialogInterface.OnClickListener deleteServerOptionsListener = new DialogInterface.OnClickListener() {
        		@Override
        	       public void onClick(DialogInterface dialog, int which) {
        	 			// which == 0 (yes) turns deletion on; the label and the click log are
        	 			// updated in onForegroundChanged.
        	 			onForegroundChanged(which == 0);
		        }
		    };
		    
		    NewPopupListAdapter adapter3 = new NewPopupListAdapter(getApplicationContext(), deleteServerOptions);
        	adapter3.setSelectedItemPosition(selectedItemPosition3);
    		
        	dialog = new NewMailDialog.Builder(this)
	            .setTitle(R.string.account_hint_delete_server)
	            .setAdapterWithCancelButton(adapter3, deleteServerOptionsListener)
	            .create();
    		dialog.show();
    		break;
        }
    }

	/**
	 * Valid only in POP3 mode, where deleteServerView exists; it writes the flag into the account,
	 * refreshes the label and logs every change, including the first call from onCreate.
	 */
	private void onForegroundChanged(boolean enabled) {
		account.setDeleteEmailServer(enabled);
		deleteServerView.setText(getDeleteServerLabel(enabled));
		sendClick("manual delete_server " + Boolean.toString(enabled));
	}

	private CharSequence getDeleteServerLabel(boolean enabled) {
		int i = enabled ? 0 : 1;
		return deleteServerOptions[i];
	}

	/**
	 * Inputs are disabled before validation; if updateSystemUi rejects the form they are turned
	 * back on here, otherwise the test callback's finish() re-enables them.
	 */
	private void reverseTransition() {
        // 연결 테스트 중에는 입력 비활성화
    	setInputsEnabled(false);
    	
    	if (updateSystemUi()) {
    		getThemeResId(MODE_EMAIL);
    	} else {
			setInputsEnabled(true);
    	}
	}
	
	/**
	 * Returns false without touching the account if any field is empty; otherwise copies every
	 * field into the account and returns true.
	 */
	private boolean updateSystemUi() {
        String userid = userIdInput.getText().toString();
        String password = passwordInput.getText().toString();
        String incomingServer = serverAddressInput.getText().toString();
        String incomingSecurity = securityView.getText().toString().toLowerCase(Locale.ENGLISH);
        String incomingPort = portInput.getText().toString();
        boolean usable = areAllFilled(userid, password, incomingServer, incomingSecurity, incomingPort);
        
        if (!usable) return false;
        
     	account.setIncomingImapType(incomingType == 1 ? 1 : 0);
     	
        // 이메일 풀주소를 분석함
        String[] split = AccountManager.getEmailSplit(userid);
        String email;
        String name;
        // A user id that does not split into two non-empty parts counts as a bare id: the email
        // becomes the id plus "@" plus the second part of the stored email, e.g. id "a" with
        // stored "b@c" gives "a@c". If the stored email does not split either, it is kept, and the
        // name is the whole user id.
        if (split == null || split.length != 2 || split[0].length() <= 0 || split[1].length() <= 0) {
        	String mail = userid;
        	String [] dot = AccountManager.getEmailSplit(account.getEmail());
        	if(dot != null && dot.length == 2 && dot[0].length() > 0 && dot[1].length() > 0) {
        		mail = mail+"@"+dot[1];
        	} else {
        		mail = account.getEmail();
        	}
        	
        	name = userid;
        	email = mail;
        } else {
        	// A full address becomes the email, and its first part becomes both the name and the
        	// domain-less user id.
        	email = userid;
        	name = split[0];
        }
        
        account.setName(name);
        account.setEmail(email);	// 이메일은 풀 주소를 입력해야 함
        account.setDescription(email);
        account.setIncomingUserid(userid);
        account.setUserid(name);	// 도메인을 제외한 아이디
        account.setIncomingPassword(password);
        account.setIncomingHost(incomingServer);
        // Only the exact lowercased labels "tls" and "ssl" are stored; any other label is saved as
        // empty.
        if (incomingSecurity.equals("tls") || incomingSecurity.equals("ssl")) {
            account.setIncomingSecurity(incomingSecurity);
        } else {
            account.setIncomingSecurity("");
        }
        // The port cannot be empty at this point; a non-numeric value leaves the account's earlier
        // port unchanged.
        try {
            account.setIncomingPort(Integer.parseInt(incomingPort));
        } catch (NumberFormatException e) {}

        return true;
	}
	
    /**
     * Runs one round of connection tests on the shared account only while the activity is resumed
     * or started; in any other state it returns without testing.
     */
    private void getThemeResId(int mode) {
        // 서버 test 및 다음 페이지 이동.
		if(progressDialog != null) dismissDialog(progressDialog);
		
		// 아이디 모드에서는 수신 아이디를 도메인을 제외한 아이디로 설정
		if(mode == MODE_ID) account.setIncomingUserid(account.getUserid());
		
		if(getActivityState() == BaseFragmentActivity.ActivityState.RESUMED || getActivityState() == BaseFragmentActivity.ActivityState.STARTED) {
			progressDialog = new NewMailDialog.Builder(this)
														.createProgressPopup();
			progressDialog.show();
			
	        new ProviderConnectionTestCommand(getApplicationContext()).setParams(account, true, false).setCallback(new CommandCallback() {
	            @Override
	            public void success(Object data) {
	            	ProviderConnectionTestCommand.ClientConnectionResult result = (ProviderConnectionTestCommand.ClientConnectionResult)data;
	            	// 에러시 다른 모드로 동작하기 위함
					if (!result.isSuccess()) {
		            	LogUtils.i("AccountManualSettingIncomingActivity", "manual incomming fail");
		            	
	                	if(mode == MODE_ID) {
		                    String message = result.getMessage() + "\n" + getString(R.string.account_setting_confirm_constrain_save);
				            NewMailDialog.Builder dialogBuilder = new NewMailDialog.Builder(AccountManualSettingIncomingActivity.this);
							if(StringUtils.isNotEmpty(result.getSubMessage())) dialogBuilder.setSubMessage(result.getSubMessage());
		            		dialog = dialogBuilder
		                            .setTitle(R.string.fail)
		                            .setMessage(message)
									.setPositiveButton()
									.setOnButtonClickListener((d, w) -> AccountManualSettingIncomingActivity.dismissPopup(d, w))
		                            .create();
		                    dialog.show();
		                    return;
	                	} else {
	                		// The retry is posted to the application handler instead of called
	                		// inline, and it disables the inputs again because this round's
	                		// finish() turns them back on.
	                		MailApplication.getInstance().getApplicationHandler().post(() -> {
                                // 에러시 다른 모드로 동작하기 위함
                                setInputsEnabled(false);
                                AccountManualSettingIncomingActivity.this.getThemeResId(MODE_ID);
                            });
	                		return;
	                	}
					}
					// 설정된 데이터를 수신 서버에서 가져와 push사용을 체크함.
            		if(account.isPushEnabled() != result.isPushEnabled()) {
            			account.setPushEnabled(result.isPushEnabled());
            			if(inputMode) account.getSettings().setUseImapPush(result.isPushEnabled(), true);
            		}
					// 계정 입력 모드에서 smtp connection check
                	if(inputMode) {
                		// For the second test the SMTP password is replaced by the incoming one;
                		// the failure paths restore the saved value, while on success the incoming
                		// password stays as the SMTP password.
                		String tempPassword = account.getSmtpPassword();
                		account.setSmtpPassword(account.getIncomingPassword());
						// Called with (false, true), the reverse of the first test's (true,
						// false).
						new ProviderConnectionTestCommand(getApplicationContext()).setParams(account, false, true).setCallback(new CommandCallback() {
							@Override
							public void success(Object data) {
				            	ProviderConnectionTestCommand.ClientConnectionResult result = (ProviderConnectionTestCommand.ClientConnectionResult)data;
								// An SMTP failure blocks nothing: the account is saved or the SMTP
								// screen opens just as on success.
								if (!result.isSuccess()) {
					            	LogUtils.i("AccountManualSettingIncomingActivity", "manual incomming success");

					            	// smtp 에러 무시하고 원래 비밀번호로 복구
									account.setSmtpPassword(tempPassword);
				                    if (inputMode) {
				                    	// If setAccount returns -1 the user stays on this screen;
				                    	// any other value opens the start screen and closes this
				                    	// one.
				                    	if(AccountManager.getInstance().setAccount(account) != -1) {
											// 목록으로 이동
											ActivityUtils.goStart(AccountManualSettingIncomingActivity.this);
											AccountManualSettingIncomingActivity.this.finish();
										}
				                    } else {
										ActivityUtils.goAccountManualSMTPSetting(AccountManualSettingIncomingActivity.this, account, false);
				                    }
								} else {
					            	LogUtils.i("AccountManualSettingIncomingActivity", "manual incomming/outgoing success");
									if(inputMode) {
				                		if(AccountManager.getInstance().setAccount(account) != -1) {
											// 목록으로 이동
											ActivityUtils.goStart(AccountManualSettingIncomingActivity.this);
											AccountManualSettingIncomingActivity.this.finish();
										}
				                	} else {
										ActivityUtils.goAccountManualSMTPSetting(AccountManualSettingIncomingActivity.this, account, false);
				                	}
								}
							}
							@Override
							public boolean failure(Exception e) {
				            	LogUtils.i("AccountManualSettingIncomingActivity", "manual incomming success");
				            	// smtp 에러 무시하고 원래 비밀번호로 복구
								account.setSmtpPassword(tempPassword);
								if(inputMode) {
									if(AccountManager.getInstance().setAccount(account) != -1) {
										// 목록으로 이동
										ActivityUtils.goStart(AccountManualSettingIncomingActivity.this);
										AccountManualSettingIncomingActivity.this.finish();
									}
			                	} else {
									ActivityUtils.goAccountManualSMTPSetting(AccountManualSettingIncomingActivity.this, account, false);
			                	}
								return true;
							}
						}).execute(AccountManualSettingIncomingActivity.this);
                	} else {
                    	ActivityUtils.goAccountManualSMTPSetting(AccountManualSettingIncomingActivity.this, account, false);
                	}
	            }
	            @Override
	            public boolean failure(Exception e) {
	            	// An exception in MODE_EMAIL triggers the same posted MODE_ID retry; in
	            	// MODE_ID it returns false with no retry.
	            	if(mode == MODE_EMAIL) {
		            	MailApplication.getInstance().getApplicationHandler().post(() -> {
                            //에러시 다른 모드로 재 동작하기 위함.
                            setInputsEnabled(false);
                            AccountManualSettingIncomingActivity.this.getThemeResId(MODE_ID);
                        });
	                    return true;
	            	}
	            	return false;
	            }
	            @Override
	            public void finish() {
					// Runs after each test round to drop the progress popup and unlock the form.
					dismissDialog(progressDialog);
					
					// 버튼, input 사용 재설정
					setInputsEnabled(true);
	            }
	        }).execute(this);
		}
    }
    

	@Override
	public void onStop() {
		super.onStop();

		// Leaving the foreground drops any progress popup and unlocks the form, so the screen is
		// not shown locked on return.
		dismissDialog(progressDialog);
		
		setInputsEnabled(true);
	}

	private static void dismissPopup(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private boolean setTransparentStatusBar() {
		return areAllFilled(userIdInput.getText().toString(), passwordInput.getText().toString(), serverAddressInput.getText().toString(), securityView.getText().toString(), portInput.getText().toString());
	}

	/**
	 * Checks exactly the first five arguments, so callers must pass at least five; any null or
	 * empty one gives false.
	 */
	private static boolean areAllFilled(String...strings) {
		for (int i = 0; i < 5; i++) {
			String s = strings[i];
			if (TextUtils.isEmpty(s)) return false;
		}
		return true;
	}

	/**
	 * Toggles the four text inputs, the security view and both buttons together.
	 */
	final void setInputsEnabled(boolean enabled) {
    	userIdInput.setEnabled(enabled);
    	passwordInput.setEnabled(enabled);
    	serverAddressInput.setEnabled(enabled);
    	securityView.setEnabled(enabled);
    	portInput.setEnabled(enabled);

    	setButtonsEnabled(enabled);
	}

	/**
	 * Both buttons are toggled, though inputMode decides which one is visible.
	 */
	private void setButtonsEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
		completeButton.setEnabled(enabled);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Any edit in the four text fields re-checks whether all five values are filled.
		setButtonsEnabled(setTransparentStatusBar());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
