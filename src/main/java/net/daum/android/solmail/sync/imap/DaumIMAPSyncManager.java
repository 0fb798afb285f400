/*
 * Extends the generic IMAP sync with server-specific steps. After the base folder sync, syncFolder
 * reads the message and unread counts of four special server mailboxes and stores them in the
 * account settings, capped at 1000. It brackets this with SYNC_SPECIAL_FOLDER_START and
 * SYNC_SPECIAL_FOLDER_END notifications through perform. sync replaces the normal per-folder
 * message sync with a single sync of a DaumAllFolder when the account's "All" sync setting is on.
 */
package net.daum.android.solmail.sync.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.MailboxInfo;
import com.sun.mail.imap.protocol.Status;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;

public class DaumIMAPSyncManager extends IMAPSyncManager {

    public DaumIMAPSyncManager(Context context, Account dAccount, SyncHandlerParam p, boolean log) throws MessagingException {
        super(context, dAccount, p, log);
    }
    
    @Override
    public void syncFolder(Account account, ReentrantReadWriteLock lock) throws MessagingException {
        // The base folder sync runs to completion first. The special-mailbox counting below
        // happens afterwards within the same call.
        super.syncFolder(account, lock);
        
        perform(AppMessage.obtain(AppMessage.SYNC_SPECIAL_FOLDER_START));

        final String UNREAD = "__Daum_SpecialUse_Mailbox_Unread";
        final String IMPORTANT = "__Daum_SpecialUse_Mailbox_Important";
        final String ATTACHED = "__Daum_SpecialUse_Mailbox_Attached";
        final String ALL = "__Daum_SpecialUse_Mailbox_All";

        final String[] specialFoldersToSync = new String[] {UNREAD, IMPORTANT, ATTACHED, ALL};
        for (final String specialFolderName : specialFoldersToSync) {
            IMAPFolder imapFolder = (IMAPFolder) client.getStore().getFolder(specialFolderName);
            // -1 means the count is not known yet; the fallbacks after the try block fill in
            // whatever is still -1.
            int totalCountToSave = -1;
            int unreadCountToSave = -1;
            
            try {
                // getFolderInfo can yield a STATUS result, which includes unseen, or mailbox info
                // from a select, which lacks it. In the second case the unread count is asked for
                // separately, and the log line prints -1 for unread.
                final Object obj = imapFolder.getFolderInfo();
                if (obj instanceof Status) {
                    Status status = (Status) obj;
                    // Counts are capped, e.g. a mailbox with 2500 messages is stored as 1000.
                    totalCountToSave = Math.min(status.total, 1000);
                    unreadCountToSave = Math.min(status.unseen, 1000);
                    LogUtils.i(this.getClass().getSimpleName(), "folder 1:" + imapFolder + " total:" + status.total + " unread:" + status.unseen + " uidnext:" + status.uidnext + " uidvalidity:" + status.uidvalidity);
                }
                else if (obj instanceof MailboxInfo) {
                    MailboxInfo status = (MailboxInfo) obj;
                    totalCountToSave = Math.min(status.total, 1000);
                    
                    unreadCountToSave = Math.min(imapFolder.getUnreadMessageCount(), 1000);
                    LogUtils.i(this.getClass().getSimpleName(), "folder 2:" + imapFolder + " total:" + status.total + " unread:" + -1 + " uidnext:" + status.uidnext + " uidvalidity:" + status.uidvalidity);
                }
            } catch (Exception e) {
                // Any failure here is only logged. The counts stay -1, so the direct queries below
                // run, and their MessagingException does leave syncFolder.
                LogUtils.exception(e);
            }
            
            if (totalCountToSave == -1) {
                totalCountToSave = Math.min(imapFolder.getMessageCount(), 1000);
            }
            
            if (unreadCountToSave == -1) {
                unreadCountToSave = Math.min(imapFolder.getUnreadMessageCount(), 1000);
            }
            
            // The lambda below needs effectively final copies of these values.
            final int totalCount = totalCountToSave;
            final int unreadCount = unreadCountToSave;
            final Account acc = account;
            try {
                // The settings update runs under the shared lock through lockPrcess. A
                // HistoryException is printed and the loop goes on to the next mailbox.
                CommonUtils.lockPrcess(lock, () -> updateSpecialFolderCounts(acc, specialFolderName, totalCount, unreadCount));
            } catch (HistoryException e) {
                e.printStackTrace();
            }
        }
        
        perform(AppMessage.obtain(AppMessage.SYNC_SPECIAL_FOLDER_END));
    }

    /**
     * Returns null only to fit the callback shape lockPrcess expects. Each count is capped again,
     * so a caller passing 5000 still stores 1000.
     */
    private static Object updateSpecialFolderCounts(Account account, String specialFolderName, int totalCount, int unreadCount) throws HistoryException, MessagingException {
        account.getSettings().setSpecialFolderTotalCount(specialFolderName, Math.min(totalCount, 1000));
        account.getSettings().setSpecialFolderUnreadCount(specialFolderName, Math.min(unreadCount, 1000));

        return null;
    }

    @Override
    public void sync() throws MessagingException {
        // With "All" enabled, SYNC_START is sent. Unless the sync was canceled, the first 40
        // messages from index 0 of a fresh DaumAllFolder instance are synced and downloaded, and
        // the base per-folder sync is not run.
        if (account.getSettings().useSyncFolder("All")) {
            perform(AppMessage.obtain(AppMessage.SYNC_START));
            LogUtils.i("MESSAGE_SYNC", "#IMAPSyncManager ## sync ## - account:" + LogUtils.getMaskedEmail(account.getDisplayName()) + "Daum_All_Folder -------");
            if (!isCanceled()) {
                SFolder allFolder = SFolderFactory.getNewFolderInstance(DaumAllFolder.class);
                syncAndDownloadMessages(allFolder, 0, 40);
            }
        } else {
            super.sync();
        }
    }
}
