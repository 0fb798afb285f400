/*
 * IMAP sync callback that, after a folder syncs, refreshes its total and unread counts, stores the
 * folder through MailDao and passes the counts to the ImapSyncManager held in value. Counts come
 * from an IMAP STATUS command; a -1 count or a failed command falls back to the folder's own count
 * methods, and every count is capped at 1000. In the shown code, mode is read only by the
 * one-argument constructor to decide how value starts.
 */
package analytics.event;

import android.util.Log;
import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.MailboxInfo;
import com.sun.mail.imap.protocol.Status;

import java.util.LinkedHashSet;

import javax.mail.MessagingException;

import app.ui.Logger2;

import mail.sync4.ImapSyncManager;

import mail.sync3.ImapSyncCallback;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

import app.dao.MailDao;

public final class SyncAdapter implements ImapSyncCallback {
    public SyncAdapter(Object object, int mode) {
        this.mode = mode;
        this.value = object;
    }

    /**
     * Mode 7 starts value as an empty LinkedHashSet, any other mode as null; onFolderSynced casts
     * value to ImapSyncManager, so it must hold one by the time a folder syncs.
     */
    public SyncAdapter(int mode) {
        this.mode = mode;
        if (mode != 7) {
            this.value = null;
        } else {
            this.value = new LinkedHashSet();
        }
    }

    @Override // mail.sync3.ImapSyncCallback
    public final void onAccountSynced(Context context, Account account) {
        // Nothing to do once the whole account is synced.
    }

    @Override // mail.sync3.ImapSyncCallback
    public final void onFolderSynced(Context context, Account account, SFolder folder, IMAPFolder imapFolder) {
        try {
            // The folder's STATUS answer (message and unseen counts).
            Object folderInfo = imapFolder.doCommand(protocol -> protocol.status(imapFolder.getFullName(), null));
            // The command may answer with a Status or a MailboxInfo; any other result leaves the
            // folder's counts unchanged.
            if (folderInfo instanceof Status) {
                Status folderStatus = (Status) folderInfo;
                // Counts are capped at 1000, so a STATUS total of 2500 is stored as 1000.
                folder.setTotalCount(Math.min(folderStatus.total, 1000));
                folder.setUnreadCount(Math.min(folderStatus.unseen, 1000));
                // A -1 count means the server sent none; min keeps it at -1, so it is replaced
                // here by the folder's own count.
                if (folderStatus.total == -1) {
                    folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                }
                if (folderStatus.unseen == -1) {
                    folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
                }
            } else if (folderInfo instanceof MailboxInfo) {
                MailboxInfo mailboxInfo = (MailboxInfo) folderInfo;
                folder.setTotalCount(Math.min(mailboxInfo.total, 1000));
                // Only the total is taken from MailboxInfo; the unread count is always asked of
                // the folder.
                folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
                if (mailboxInfo.total == -1) {
                    folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                }
            }
        } catch (MessagingException e) {
            // Fall back to asking the folder directly for its counts.
            try {
                folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
            } catch (MessagingException e2) {
                // If both ways fail, the method logs and returns, so the folder is neither stored
                // nor reported to the manager.
                Logger2.error("IMAPSyncManager", "updateFolder", e2);
                return;
            }
        }

        Logger2.printLog(Log.INFO, "HISTORY_SYNC",
                "[" + Logger2.maskEmail(account.getEmail()) + "] Sync history updateFolder unread:" + folder.getUnreadCount()
                + "/ total:" + folder.getTotalCount());
        // Updated counts are saved before the manager is notified.
        MailDao.FOURTH_INSTANCE.updateFolder(context, folder);
        ImapSyncManager manager = (ImapSyncManager) this.value;
        int totalCount = folder.getTotalCount();
        int unreadCount = folder.getUnreadCount();
        manager.sendFolderSync(folder, totalCount, unreadCount);
    }

    public final int mode;

    public Object value;

}
