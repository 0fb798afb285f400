/*
 * Forwards a click on one of the attachment chooser's buttons to the listener the dialog was built
 * with, and does nothing when that listener is null.
 */
package app.dialog;

import android.view.View;

public final class ActionClickForwarder implements View.OnClickListener {
    public final int actionId;
    public final AttachmentActionChooserDialog dialog;

    public ActionClickForwarder(AttachmentActionChooserDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Id 0 comes from the open button and 1 from save; both take the same path, passing the
        // clicked view on and leaving the dialog showing, so the listener tells the buttons apart
        // by the view.
        switch (this.actionId) {
            case 0: {
                View.OnClickListener onClickListener = this.dialog.clickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
            default: {
                View.OnClickListener onClickListener = this.dialog.clickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
        }
    }
}
