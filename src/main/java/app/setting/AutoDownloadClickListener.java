/*
 * Dialog button handler that flips one general setting on the given View when the user confirms.
 * AutoDownloadRunnable creates it next to each confirmation dialog and picks the kind that matches
 * that dialog.
 */
package app.setting;

import android.content.DialogInterface;
import android.view.View;

public final class AutoDownloadClickListener implements DialogInterface.OnClickListener {
    public final GeneralSettingsAdapter adapter;
    public final int kind;
    public final View view;

    public AutoDownloadClickListener(GeneralSettingsAdapter adapter, View view, int type) {
        this.kind = type;
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * which is a DialogInterface button constant. Only BUTTON_POSITIVE (-1) acts, so negative and
     * neutral buttons leave the setting as it was.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button toggles. kind 1 toggles image display; 0 and any other
        // kind both toggle attachment preview.
        switch (this.kind) {
            case 0:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GeneralSettingsAdapter.toggleAttachPreviewData(this.view);
                }
                return;
            case 1:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GeneralSettingsAdapter.toggleDisplayImage(this.view);
                }
                return;
            // Kind 2, which AutoDownloadRunnable passes from its turn-on dialog for attachment
            // auto-download, lands here.
            default:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GeneralSettingsAdapter.toggleAttachPreviewData(this.view);
                }
                return;
        }
    }
}
