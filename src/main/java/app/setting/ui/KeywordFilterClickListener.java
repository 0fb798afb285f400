/*
 * Passes clicks from the keyword filter settings screen straight to that screen's onClick, which
 * decides from the view. The kind given to the constructor is stored but this class never reads
 * it.
 */
package app.setting.ui;

import android.view.View;

import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity;

/**
 * The listener proxy for Keyword filter
 */
public final class KeywordFilterClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * The encapsuled activity instance
     */
    public final MailNotiKeywordFilterSettingActivity activity;

    @Override
    public final void onClick(View v) {
        activity.onClick(v);
    }

    public KeywordFilterClickListener(MailNotiKeywordFilterSettingActivity mailNotiKeywordFilterSettingActivity, int kind) {
        this.kind = kind;
        this.activity = mailNotiKeywordFilterSettingActivity;
    }
}
