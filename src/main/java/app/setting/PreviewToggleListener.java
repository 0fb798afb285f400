/*
 * Click handler for two switch rows in the general settings list: type 0 toggles the preview
 * preference, and any other type toggles thread view. Each click reads the current value from
 * EnvManager, flips it, and stores the flipped value with PreferenceUtils. It then writes the
 * value into the row's ItemConfig, taken from the clicked view's tag, and moves the switch to
 * match. The view tag must be an ItemConfig or the cast throws.
 */
package app.setting;

import android.view.View;

import app.errors.SettingListAdapter;
import app.setting.ui.ItemConfig;
import app.preference.PreferenceUtils;
import app.update.EnvManager;
import net.daum.android.mail.MailApplication;

public final class PreviewToggleListener implements View.OnClickListener {
    public final boolean enabled;
    public final int type;
    public final GeneralSettingsAdapter owner;

    public PreviewToggleListener(GeneralSettingsAdapter owner, boolean enabled, int type) {
        this.type = type;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        switch(this.type) {
            case 0:
                // displayPreview
                boolean displayPreview = !EnvManager.getInstance().isDisplayPreview();
                PreferenceUtils.putBoolean(EnvManager.getInstance().application, "displayPreview", displayPreview);
                ItemConfig item = (ItemConfig) view.getTag();
                item.checked = displayPreview;
                // enabled holds the value from when the listener was created. A new value that
                // differs from it sets MailApplication.isInitialized. Toggling back to the
                // original value does not clear that flag.
                if (this.enabled != displayPreview) {
                    MailApplication.isInitialized = true;
                }
                SettingListAdapter.Companion.setSwitchChecked(item.view, displayPreview);
                return;
            default:
                // settingThreadview
                boolean threadView = !EnvManager.getInstance().isThreadView();
                PreferenceUtils.putBoolean(EnvManager.getInstance().application, "settingThreadview", threadView);
                ItemConfig item2 = (ItemConfig) view.getTag();
                item2.checked = threadView;
                if (this.enabled != threadView) {
                    MailApplication.isInitialized = true;
                }
                SettingListAdapter.Companion.setSwitchChecked(item2.view, threadView);
                return;
        }
    }
}
