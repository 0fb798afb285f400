/*
 * Wraps one IMAP folder and its sync history as a ThrowingAction. Its run updates that folder's
 * message UIDs through MailSyncHelper and lets MessagingException propagate to the caller.
 */
package mail.sync4;

import app.folder.ThrowingAction;

import com.sun.mail.imap.IMAPFolder;

import javax.mail.MessagingException;

import app.mail.sync5.MailSyncHelper;

import net.daum.android.mail.legacy.model.SHistory;

public final class FolderTask implements ThrowingAction {
    public final int mode;
    public final IMAPFolder folder;
    public final SHistory history;

    public FolderTask(IMAPFolder folder, SHistory history, int mode) {
        this.mode = mode;
        this.folder = folder;
        this.history = history;
    }

    @Override
    public final void run() throws MessagingException {
        // All three branches make the same call, so whatever its value, mode does not change what
        // run does.
        switch (this.mode) {
            case 0:
                MailSyncHelper.updateMessageUids(this.folder, this.history);
                return;
            case 1:
                MailSyncHelper.updateMessageUids(this.folder, this.history);
                return;
            default:
                MailSyncHelper.updateMessageUids(this.folder, this.history);
                return;
        }
    }
}
