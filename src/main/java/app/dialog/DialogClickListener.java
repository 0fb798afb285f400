/*
 * Handles taps on the large-attachment chooser: ids 0, 1 and 2 come from the copy, save and play
 * buttons, and every id dismisses the dialog and then forwards the clicked view to the dialog's
 * clickListener when one is set.
 */
package app.dialog;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int actionId;
    public final BigAttachmentActionChooserDialog dialog;

    public DialogClickListener(BigAttachmentActionChooserDialog bigAttachmentActionChooserDialog, int actionId) {
        this.actionId = actionId;
        this.dialog = bigAttachmentActionChooserDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                // Dismissing before forwarding means the dialog is already closing when the
                // listener runs; all three branches are the same, so the listener must tell the
                // actions apart by the view it receives.
                this.dialog.dismiss();
                View.OnClickListener onClickListener = this.dialog.clickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
            case 1: {
                this.dialog.dismiss();
                View.OnClickListener onClickListener = this.dialog.clickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
            default: {
                this.dialog.dismiss();
                View.OnClickListener onClickListener = this.dialog.clickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
        }
    }
}
