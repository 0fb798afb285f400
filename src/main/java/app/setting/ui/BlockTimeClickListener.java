/*
 * Forwards clicks on block-time views to the block-time settings screen's own onClick, which
 * decides by the view. The integer kind is stored but never read here.
 */
package app.setting.ui;

import android.view.View;

import net.daum.android.mail.legacy.setting.activity.MailNotiBlockTimeSettingActivity;

public final class BlockTimeClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * The encapsuled activity instance
     */
    public final MailNotiBlockTimeSettingActivity activity;

    public BlockTimeClickListener(MailNotiBlockTimeSettingActivity mailNotiBlockTimeSettingActivity, int kind) {
        this.kind = kind;
        this.activity = mailNotiBlockTimeSettingActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onClick(view);
    }
}
