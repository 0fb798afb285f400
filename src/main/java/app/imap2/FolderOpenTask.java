/*
 * Wraps opening an IMAP folder as a ThrowingAction: run opens it in mode 2, which javax.mail
 * defines as Folder.READ_WRITE, and lets any MessagingException reach the caller.
 */
package app.imap2;

import app.folder.ThrowingAction;

import com.sun.mail.imap.IMAPFolder;

public final class FolderOpenTask implements ThrowingAction {
    public final IMAPFolder folder;
    public final int openMode;

    public FolderOpenTask(IMAPFolder iMAPFolder) {
        this.folder = iMAPFolder;
        this.openMode = 2;
    }

    @Override // app.folder.ThrowingAction
    public final void run() throws javax.mail.MessagingException {
        this.folder.open(this.openMode);
    }
}
