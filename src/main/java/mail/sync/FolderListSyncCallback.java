/*
 * Wraps a caller's MessageCallback for one account's folder list sync. Each message is passed on
 * first, then a what-2 message counts the account as finished on the shared SyncRequester. The
 * requester's accountCount holds how many accounts are still pending, and reaching zero is logged.
 */
package mail.sync;

import android.os.Message;

import app.ui.Logger2;
import app.sync.MessageCallback;
import net.daum.android.mail.legacy.model.Account;

public final class FolderListSyncCallback implements MessageCallback {
    public final SyncRequester handler;
    public final MessageCallback callback;
    public final Account account;

    public FolderListSyncCallback(SyncRequester folderListSync, MessageCallback callback, Account account) {
        this.handler = folderListSync;
        this.callback = callback;
        this.account = account;
    }

    @Override
    public final void onMessage(Message message) {
        SyncRequester handler = this.handler;
        MessageCallback callback = this.callback;
        if (callback != null) {
            callback.onMessage(message);
        }
        // Only what 2 counts down, so each account must send it exactly once, or zero is reached
        // early or never.
        if (message.what == 2) {
            Logger2.debug("MailSyncHandler", "requestFolderListSync finish:" + this.account.getDisplayName());
            // the last pending folder list sync has finished
            if (--handler.accountCount == 0) {
                Logger2.verbose("MailSyncHandler", "requestFolderListSync all finish");
            }
        }
    }
}
