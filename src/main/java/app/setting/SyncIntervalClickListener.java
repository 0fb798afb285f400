/*
 * Applies a sync interval that was chosen before the confirm button is pressed. On the positive
 * button it writes the interval into the adapter's account settings.
 */
package app.setting;

import android.content.DialogInterface;

public final class SyncIntervalClickListener implements DialogInterface.OnClickListener {
    public final AccountSettingAdapter adapter;
    public final int syncIntervalType;

    public SyncIntervalClickListener(AccountSettingAdapter adapter, int optionValue) {
        this.adapter = adapter;
        this.syncIntervalType = optionValue;
    }

    public final void onClick(DialogInterface dialog, int option) {
        AccountSettingAdapter accountSettingAdapter = this.adapter;
        // The interval comes from the constructor, not from
        // option, and other buttons change nothing.
        if (option == DialogInterface.BUTTON_POSITIVE) {
            accountSettingAdapter.account.getSettings().setSyncIntervalType(this.syncIntervalType);
            // The refresh runs after the write so the list shows the stored interval.
            accountSettingAdapter.refresh();
        }
    }
}
