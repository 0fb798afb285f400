/*
 * Handles a choice in a font list dialog. It saves the picked index as an int preference, shows
 * the matching name as the item's subtitle, and reopens the start activity with the splash screen.
 * Kind 0 writes fontType and uses fontTypeNames; any other kind writes fontTheme and uses
 * fontSizeNames.
 */
package app.setting;

import android.app.Activity;
import android.content.DialogInterface;

import app.folder.AppUtils;
import app.preference.PreferenceUtils;
import app.setting.ui.ItemConfig;
import app.update.EnvManager;

public final class FontClickListener implements DialogInterface.OnClickListener {
    public final GeneralSettingsAdapter adapter;
    public final ItemConfig item;
    public final int kind;

    public FontClickListener(GeneralSettingsAdapter adapter, ItemConfig item, int type) {
        this.kind = type;
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * which is used directly as an array index, so it must be a list position inside the names
     * array. A button constant such as -1 throws ArrayIndexOutOfBoundsException, and by then the
     * preference has already been written.
     */
    public final void onClick(DialogInterface dialog, int which) {
        GeneralSettingsAdapter generalSettingsAdapter;
        switch (this.kind) {
            case 0:
                generalSettingsAdapter = this.adapter;
                PreferenceUtils.putInt(EnvManager.getInstance().application, which, "fontType");
                this.item.subtitle = generalSettingsAdapter.fontTypeNames[which];
                AppUtils.openStartActivityWithSplash((Activity) generalSettingsAdapter.context, false);
                return;
            default:
                generalSettingsAdapter = this.adapter;
                PreferenceUtils.putInt(EnvManager.getInstance().application, which, "fontTheme");
                this.item.subtitle = generalSettingsAdapter.fontSizeNames[which];
                AppUtils.openStartActivityWithSplash((Activity) generalSettingsAdapter.context, false);
                return;
        }
    }
}
