package app.setting.ui;

import android.view.inputmethod.InputMethodManager;

import net.daum.android.mail.legacy.setting.activity.SettingEditProfileActivity;

/**
 * Mode 0 requests focus for descriptionInput. Any other mode asks for the soft keyboard on it, which only
 * works once the view has focus.
 */
public final class FocusRunnable implements Runnable {
    public final int mode;
    public final SettingEditProfileActivity activity;

    public FocusRunnable(SettingEditProfileActivity settingEditProfileActivity, int mode) {
        this.mode = mode;
        this.activity = settingEditProfileActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SettingEditProfileActivity settingEditProfileActivity = this.activity;
        switch (mode) {
            case 0:
                settingEditProfileActivity.descriptionInput.requestFocus();
                return;
            default:
                ((InputMethodManager) settingEditProfileActivity.getSystemService("input_method")).showSoftInput(settingEditProfileActivity.descriptionInput, InputMethodManager.SHOW_IMPLICIT);
                return;
        }
    }
}
