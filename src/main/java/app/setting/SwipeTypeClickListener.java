/*
 * Applies a swipe action picked in a list dialog. It stores the chosen index in preferences,
 * refreshes the adapter, and sets MailApplication.isInitialized when the choice differs from
 * previousValue, which is captured at construction. Kind 0 works on the swipeType key and any
 * other kind on swipeRightType.
 */
package app.setting;

import android.content.DialogInterface;

import app.preference.PreferenceUtils;
import app.setting.ui.ItemConfig;
import app.update.EnvManager;

import net.daum.android.mail.MailApplication;

public final class SwipeTypeClickListener implements DialogInterface.OnClickListener {
    public final GeneralSettingsAdapter adapter;
    public final ItemConfig item;
    public final int kind;
    public final int previousValue;

    public SwipeTypeClickListener(GeneralSettingsAdapter adapter, ItemConfig item, int code, int type) {
        this.kind = type;
        this.adapter = adapter;
        this.item = item;
        this.previousValue = code;
    }

    public final void onClick(DialogInterface dialog, int which) {
        GeneralSettingsAdapter generalSettingsAdapter;
        EnvManager envManager;
        String title;
        switch (this.kind) {
            case 0:
                generalSettingsAdapter = this.adapter;
                envManager = EnvManager.getInstance();
                // On a ClassCastException from putInt the key is removed, and the new index is not
                // written.
                try {
                    PreferenceUtils.putInt(envManager.application, which, "swipeType");
                } catch (ClassCastException e) {
                    PreferenceUtils.remove(envManager.application, "swipeType");
                }
                // which also indexes the names array, so it must be inside swipeTypeNames.
                title = generalSettingsAdapter.swipeTypeNames[which];
                generalSettingsAdapter.refresh();
                // Picking the entry already in force, for example 2 when previousValue is 2, still
                // saves and refreshes but leaves the flag alone. This class only ever sets the
                // flag and never clears it.
                if (this.previousValue != which) {
                    MailApplication.isInitialized = true;
                    return;
                }
                return;
            default:
                generalSettingsAdapter = this.adapter;
                envManager = EnvManager.getInstance();
                try {
                    PreferenceUtils.putInt(envManager.application, which, "swipeRightType");
                } catch (ClassCastException e) {
                    PreferenceUtils.remove(envManager.application, "swipeRightType");
                }
                // As with kind 0, which must be inside swipeRightTypeNames.
                title = generalSettingsAdapter.swipeRightTypeNames[which];
                generalSettingsAdapter.refresh();
                if (this.previousValue != which) {
                    MailApplication.isInitialized = true;
                    return;
                }
                return;
        }
    }
}
