/*
 * Relays checked-state changes from the filter settings screen's toggles to its onFilterChecked
 * method, passing the button and the new state unchanged. The kind given to the constructor is
 * stored but not used here.
 */
package app.setting.ui;

import android.widget.CompoundButton;

import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity;

public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    /**
     * The encapsuled activity instance
     */
    public final MailNotiFilterSettingActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.onFilterChecked(button, isChecked);
    }

    public FilterCheckListener(MailNotiFilterSettingActivity mailNotiFilterSettingActivity, int kind) {
        this.kind = kind;
        this.activity = mailNotiFilterSettingActivity;
    }
}
