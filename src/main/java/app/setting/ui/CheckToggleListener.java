/*
 * Toggles one checkbox on the quota screen when a view is clicked: kind 0 toggles the trash box
 * and any other kind the spam box. The field is read at click time, so it must be assigned before
 * the first click.
 */
package app.setting.ui;

import android.view.View;

import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity;

public final class CheckToggleListener implements View.OnClickListener {
    public final int kind;
    public final DaumQuotaActivity activity;

    public CheckToggleListener(DaumQuotaActivity daumQuotaActivity, int kind) {
        this.kind = kind;
        this.activity = daumQuotaActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.trashCheckBox.toggle();
                break;
            default:
                activity.spamCheckBox.toggle();
                break;
        }
    }
}
