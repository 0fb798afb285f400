/*
 * Applies a tap in the start-folder or sync-duration list to the owner's account settings, with
 * the mode choosing which.
 */
package app.setting;

import android.content.DialogInterface;

import app.mail.util.MailUtils;
import app.runnable.ActionRunnable;

public final class StartFolderClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AccountSettingAdapter owner;

    public StartFolderClickListener(AccountSettingAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // The tapped row index is stored as the start folder value, then the rows are
                // rebuilt to show it.
                this.owner.account.getSettings().setDefaultStartFolder(which);
                this.owner.refresh();
                return;
            default:
                // Rows 1 through syncIntervals.length - 1 go through an ActionRunnable with code 3
                // on the main handler, while row 0 is stored at once. With five intervals, row 3
                // is posted and row 0 is saved directly.
                if (which > 0 && which < this.owner.syncIntervals.length) {
                    MailUtils.getApplicationInstance().mainHandler.post(new ActionRunnable(this.owner, which, 3));
                } else {
                    this.owner.account.getSettings().setSyncIntervalType(which);
                    this.owner.refresh();
                }
        }
    }
}
