/*
 * When run, shows one of three confirmation dialogs from the general settings screen. Each dialog
 * is paired with a DialogResultSetter, which stores the created Dialog on the adapter, and an
 * AutoDownloadClickListener, which applies the toggle to the view on confirm. Kind 0 asks about
 * image display, kind 1 about turning attachment auto-download on, and any other kind about
 * turning it off.
 */
package app.setting;

import android.app.Activity;
import android.view.View;

import dialog.DialogExtensionsKt;

import net.daum.android.mail.R;

public final class AutoDownloadRunnable implements Runnable {
    public final GeneralSettingsAdapter adapter;
    public final int kind;
    public final View view;

    public AutoDownloadRunnable(GeneralSettingsAdapter adapter, View view, int type) {
        this.kind = type;
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * Kinds map to listener kinds as 0 to 1 (image), 1 to 2, and other to 0. Listener kinds 2 and
     * 0 both toggle attachment preview, so the on and off dialogs flip the same setting. The
     * adapter's context is cast to Activity and must be one.
     */
    public final void run() {
        GeneralSettingsAdapter generalSettingsAdapter;
        switch (this.kind) {
            case 0:
                generalSettingsAdapter = this.adapter;
                DialogExtensionsKt.showResourceConfirmDialog((Activity) generalSettingsAdapter.context, R.string.setting_dialog_image_title, R.string.setting_dialog_image_message, new DialogResultSetter(generalSettingsAdapter, 1), null, new AutoDownloadClickListener(generalSettingsAdapter, this.view, 1));
                return;
            case 1:
                generalSettingsAdapter = this.adapter;
                DialogExtensionsKt.showResourceConfirmDialog((Activity) generalSettingsAdapter.context, R.string.setting_dialog_attach_autodownload_title, R.string.setting_dialog_attach_autodownload_on_message, new DialogResultSetter(generalSettingsAdapter, 2), null, new AutoDownloadClickListener(generalSettingsAdapter, this.view, 2));
                return;
            default:
                generalSettingsAdapter = this.adapter;
                DialogExtensionsKt.showResourceConfirmDialog((Activity) generalSettingsAdapter.context, R.string.setting_dialog_attach_autodownload_title, R.string.setting_dialog_attach_autodownload_off_message, new DialogResultSetter(generalSettingsAdapter, 0), null, new AutoDownloadClickListener(generalSettingsAdapter, this.view, 0));
                return;
        }
    }
}
