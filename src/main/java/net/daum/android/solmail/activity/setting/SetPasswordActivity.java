/*
 * Runs the keypad flow that sets or changes the app passcode stored in EnvManager. In change mode,
 * the first entry must match the stored password; after that, a new password is entered twice. A
 * matching second entry is saved and the activity finishes with RESULT_OK. isChange,
 * passwordVerified and tempPassword are saved across recreation, and updatePasswordBox picks the
 * titles from those three.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.PassKeyPadAbstractActivity;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.util.LogUtils;

public class SetPasswordActivity extends PassKeyPadAbstractActivity {

    /**
     * Intent extra that turns on change mode; it is echoed into the result intent so the caller
     * knows which flow ran.
     */
    public static final String KEY_IS_CHANGE = "isChangePassword";
    private final String changeStateKey = "isChangeState";
    private final String tempPasswordKey = "tempPassword";


    private boolean isChange;

    private String tempPassword;
    private Intent resultIntent = null;
    /**
     * Becomes true once the current password has matched in change mode, so later entries go to
     * the new-password steps.
     */
    boolean passwordVerified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i("PASSWORD", "SettingPasswordActivity onCreate");

        isChange = getIntent().getBooleanExtra(KEY_IS_CHANGE, false);

        // The result is set to canceled before super.onCreate, so leaving by any path other than a
        // confirmed match returns canceled.
        resultIntent = new Intent();
        resultIntent.putExtra(KEY_IS_CHANGE, isChange);
        setResultMail(RESULT_CANCELED, resultIntent);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean processPassword(String _password) {
        if (isChange && !passwordVerified) {
            boolean validate = EnvManager.getInstance().getPassword().equals(_password);
            if (validate) {
                passwordVerified = true;
                resetWrongCount();
                // Clearing the box redraws the titles; with tempPassword still null, they show the
                // register-password prompt.
                updatePasswordBox("");
            } else {
                processPasswordFail();
            }
        } else {
            // Example: 1234 then 1234 saves 1234. 1234 then 1243 clears the box and counts a
            // failure, but keeps tempPassword as 1234, so the next entry is again compared with
            // 1234.
            if (tempPassword == null) {
                tempPassword = _password;
                updatePasswordBox("");
                passwordSubTitle.setText(R.string.password_enter_password_confirm);
                passwordTitle.setText(R.string.password_title_confirm_password);
            } else if (tempPassword.equals(_password)) {  //second Password
                EnvManager.getInstance().setPassword(_password);

                LogUtils.i("PASSWORD", "PasswordActivity release Button Pressed -> finish");

                setResultMail(RESULT_OK, resultIntent);
                finish();
            } else {
                updatePasswordBox("");
                processPasswordFail();
            }
        }

        // Returns false in every branch.
        return false;
    }


    @Override
    public void processCancel() {
        LogUtils.i("PASSWORD", "PasswordActivity processCancel");
        setResultMail(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the flow state so a recreated activity resumes at the same step; restore reads
        // only the keys that are present.
        outState.putBoolean(KEY_IS_CHANGE, isChange);
        outState.putBoolean(changeStateKey, passwordVerified);
        outState.putString(tempPasswordKey, tempPassword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle.containsKey(KEY_IS_CHANGE)) {
            isChange = bundle.getBoolean(KEY_IS_CHANGE);
        }
        if (bundle.containsKey(changeStateKey)) {
            passwordVerified = bundle.getBoolean(changeStateKey);
        }
        if (bundle.containsKey(tempPasswordKey)) {
            tempPassword = bundle.getString(tempPasswordKey);
        }
    }

    @Override
    public void initCustomUI() {
    }

    @Override
    public void updatePasswordBox(String password) {
        super.updatePasswordBox(password);

        if (isChange) {
            if (passwordVerified) {
                if (tempPassword != null) {
                    passwordSubTitle.setText(R.string.password_enter_password_confirm);
                    passwordTitle.setText(R.string.password_title_confirm_password);
                } else {
                    passwordTitle.setText(R.string.password_title_register_password);
                    passwordSubTitle.setText(R.string.password_enter_password);
                }
            } else {
                // Before verification in change mode, only the title changes and the subtitle
                // keeps its current text.
                passwordTitle.setText(R.string.password_title_confirm_current_password);
            }
        } else {
            if (tempPassword != null) {
                passwordSubTitle.setText(R.string.password_enter_password_confirm);
                passwordTitle.setText(R.string.password_title_confirm_password);
            } else {
                passwordTitle.setText(R.string.password_title_register_password);
                passwordSubTitle.setText(R.string.password_enter_password);
            }
        }
        //wrong count processing
        if (getWrongCount() > 0) {
            // Once any wrong entry has been counted, this subtitle replaces whatever the steps
            // above set.
            passwordSubTitle.setText(R.string.password_wrong);
        }
    }
}
