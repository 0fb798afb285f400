/*
 * Relays clicks from the notification filter settings screen to that screen's onClick, which
 * decides what to do from the view itself. The kind value is kept but this class never reads it.
 */
package app.setting.ui;

import android.view.View;

import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity;

public final class FilterClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * The encapsuled activity instance
     */
    public final MailNotiFilterSettingActivity activity;

    @Override
    public final void onClick(View v) {
        activity.onClick(v);
    }

    public FilterClickListener(MailNotiFilterSettingActivity mailNotiFilterSettingActivity, int kind) {
        this.kind = kind;
        this.activity = mailNotiFilterSettingActivity;
    }
}
