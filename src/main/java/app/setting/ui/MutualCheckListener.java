/*
 * Stops the spam and trash checkboxes on the quota screen from being checked together. Kind 0
 * clears the trash box and any other kind clears the spam box.
 */
package app.setting.ui;

import android.widget.CompoundButton;

import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity;

public final class MutualCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final DaumQuotaActivity activity;

    public MutualCheckListener(DaumQuotaActivity daumQuotaActivity, int kind) {
        this.kind = kind;
        this.activity = daumQuotaActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (kind) {
            case 0:
                // Unchecking does nothing here, so the setChecked(false) on the other box does not
                // bounce back.
                if (b) {
                    activity.trashCheckBox.setChecked(false);
                }
                break;
            default:
                if (b) {
                    activity.spamCheckBox.setChecked(false);
                }
                break;
        }
    }
}
