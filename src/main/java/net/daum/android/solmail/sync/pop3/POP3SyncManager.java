/*
 * Brings a POP3 account's inbox into the local database. The constructor takes a client from the
 * pool and connects it. syncFolder creates the default local folders or refreshes the inbox count.
 * syncMessages picks a window of server messages by position, resolves each message's UID, then
 * inserts or downloads the ones not yet recorded. renderAndSaveMessage turns one message into text
 * and attachment rows, and it keeps a per-UID failure count so that a message that failed once is
 * skipped later. Progress goes out through the inherited perform* calls as numeric event codes.
 * History, push and single-message sync do nothing or throw.
 */
package net.daum.android.solmail.sync.pop3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;
import com.sun.mail.pop3.POP3Store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.event.ReadListener;

import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.DownloadedMessageDao;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.imapPool.ImapPoolManager;
import net.daum.android.solmail.sync.imap.imapPool.Pop3PoolItem;
import net.daum.android.solmail.sync.thread.IdleAbortThreadHelper;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SyncUtils;
import net.daum.android.solmail.util.ThreadUtils;

/**
 * Holds one pooled POP3 client for its whole life, and every server call in this class goes
 * through poolItem.getClient().
 */
public class POP3SyncManager extends AbstractSyncManager {
    private static final String logTag = POP3SyncManager.class.getSimpleName();
    /**
     * Set once in the constructor. destroy hands it back with kill or free, and timeout releases
     * its client.
     */
    private Pop3PoolItem poolItem;

    public POP3SyncManager(Context context, Account account, SyncHandlerParam param) throws MessagingException {
        this.context = context;
        this.account = account;
        this.mParam = param;

        // Sync type 11 gets a newly created client instead of a free pooled one, and destroy tests
        // the same condition to kill it rather than return it, so the two checks must stay in
        // step.
        if ( mParam != null && mParam.getModel() != null && mParam.getModel().getSyncType() == 11) {
            poolItem = (Pop3PoolItem) ImapPoolManager.getInstance().createClient(account, false);
        } else {
            poolItem = (Pop3PoolItem) ImapPoolManager.getInstance().getFreeInstance(account, false);
        }

        // Only an authentication failure stops construction. Other connect errors are logged, so
        // the object can exist with an unconnected client.
        if( !poolItem.getClient().isConnected() ) {
            try {
                poolItem.getClient().connect();
            } catch (AuthenticationFailedException e) {
                throw e;
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        LogUtils.i(logTag, "[POP3] destroy" );
        // The client is killed for sync type 11 or when the pool manager is not interactive;
        // otherwise it is freed for reuse by the next manager.
        if ((mParam != null && mParam.getModel() != null && mParam.getModel().getSyncType() == 11) || !ImapPoolManager.isInteractive()) {
            poolItem.kill();
        } else {
            LogUtils.i(logTag, "[POP3] reuse" );
            poolItem.free();
        }
    }

    @Override
    public void timeout() {
        super.timeout();
        // Releases the pooled client's connection after the base timeout handling, so a stalled
        // call does not keep it.
        poolItem.getClient().release();
    }

    @Override
    public void syncPush(final ReentrantReadWriteLock accountLock, IdleAbortThreadHelper idleAbortThreadHelper) {
    }

    @Override
    public void sync() throws MessagingException {
        // Event 1 is sent before the cancel check, so listeners see it even when the sync stops at
        // once.
        perform(AppMessage.obtain(1));

        LogUtils.i(logTag, "[POP3] inbox sync");
        if (isCanceled()) return;

        if (account != null) {
            SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);

            LogUtils.i(logTag, "[POP3] sync folder : " + folder);

            if (folder != null) {
                LogUtils.i(logTag, "[POP3] sync folder:" + folder + " isSyncable:" + folder.isBackgroundSyncable());
            }

            // Only a background-syncable inbox is synced, with the first window of 20 from index
            // 0. If the account has no local inbox, nothing is fetched.
            if (folder != null && folder.isBackgroundSyncable() && !isCanceled()) {
                syncMessages(folder, 0, 20);
            }
            System.gc();
        }
    }

    /**
     * Rethrows authentication failures so callers can react to bad credentials and logs any other
     * throwable. The wrapped syncHistory only logs a warning.
     */
    @Override
    public void syncHistorySilently(ReentrantReadWriteLock accountLock) throws AuthenticationFailedException {
        try {
            syncHistory(accountLock);
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (Throwable e) {
            LogUtils.exception(e);
        }
    }

    @Override
    public void syncHistory(ReentrantReadWriteLock accountLock) throws HistoryException, MessagingException {
        LogUtils.w(logTag, "[POP3] syncHistory do nothing dont call");
    }

    /**
     * With no local inbox, builds the default POP3 folders and inserts each one not found by name.
     * With an inbox already present, it stores the server message count. Event 105 is sent only
     * when neither path threw.
     */
    @Override
    public void syncFolder(Account account, ReentrantReadWriteLock accountLock) throws MessagingException {
        perform(AppMessage.obtain(101));

        SFolder inboxFolder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);

        if (inboxFolder == null) {
            LogUtils.i(logTag, "[POP3] no folder, make folder");
            // The folder list is built before the write lock is taken, and the finally block
            // releases the lock even when an insert throws.
            List<SFolder> foldersFromServer = SyncUtils.makePOP3DefaultFolders(poolItem.getClient().getFolder());
            accountLock.writeLock().lock();

            try {
                for( SFolder folder : foldersFromServer ){
                    LogUtils.i(logTag, "[POP3] insertOrUpdateFolder folder:"+folder.getDisplayName());
                    SFolder localFolder = FolderDAO.getInstance().getFolder(context, this.account.getId(), folder.getName());

                    if( localFolder == null ){
                        folder.setAccountId(this.account.getId());
                        long id = FolderDAO.getInstance().insertFolder(context, folder);
                        performFolderChange(102, id, SFolderFactory.getFolderType(folder));
                    } else {
                        // An existing folder is only updated when it is the inbox; any other match
                        // is left as it is.
                        if( localFolder instanceof InboxFolder ){
                            localFolder.setTotalCount(folder.getTotalCount());
                            FolderDAO.getInstance().updateFolder(context, localFolder);
                            performFolderChange(104, localFolder.getId(), SFolderFactory.getFolderType(localFolder) );
                        }
                    }
                }
            } finally {
                accountLock.writeLock().unlock();
            }
        } else { //폴더가 이미 만들어졌으면 카운트만 업데이트한다.
            LogUtils.i(logTag, "[POP3] update folder");
            POP3Folder folder = poolItem.getClient().getFolder();
            // The server folder must be open before getMessageCount. It is closed in the finally
            // after unlocking, with false so nothing is expunged.
            folder.open(Folder.READ_ONLY);

            accountLock.writeLock().lock();

            try {
                inboxFolder.setTotalCount(folder.getMessageCount());
                FolderDAO.getInstance().updateCount(context, inboxFolder);
            } finally {
                accountLock.writeLock().unlock();
                folder.close(false);
            }
        }
        perform(AppMessage.obtain(105));
    }

    @Override
    public void syncAndDownloadMessages(SFolder folder, int startIndex, int syncCount) throws MessagingException {
        syncMessages(folder, startIndex, syncCount);
    }

    /**
     * A folder that is not the inbox still gets the end events 205 and 213, so listeners waiting
     * for the sync to finish are released.
     */
    @Override
    public void syncMessages(SFolder inboxFolder, int startIndex, int syncCount) throws MessagingException {
        if( !(inboxFolder instanceof InboxFolder)){
            LogUtils.e(logTag, "[POP3] no inboxfolder skip");
            performFolderChange(205, inboxFolder.getId(), SFolderFactory.getFolderType(inboxFolder) );
            performMessageDownload(213, inboxFolder.getId(), SFolderFactory.getFolderType(inboxFolder), 0, 0);

            return;
        }

        LogUtils.i(logTag, String.format("[POP3] syncMessage startIndex:%d, syncCount:%d", startIndex, syncCount));

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        long folderId = inboxFolder.getId();
        POP3Folder inbox = poolItem.getClient().getFolder();
        // Opened read-write because renderAndSaveMessage may flag messages DELETED, and the
        // close(true) at the end expunges them.
        inbox.open(Folder.READ_WRITE);
        try {

        // Brings the stored total in line with the server before the window is picked.
        if (inboxFolder.getTotalCount() != inbox.getMessageCount()) {
            inboxFolder.setTotalCount(inbox.getMessageCount());
            FolderDAO.getInstance().updateCount(context, inboxFolder);
        }

        performFolderChange(201, folderId, SFolderFactory.getFolderType(inboxFolder));

        int totalCount = inbox.getMessageCount();

        Message[] serverMessages = null;

        // Reverse order counts from message 1. With startIndex 0, syncCount 20 and 50 messages, it
        // fetches 1..21, with end clamped to the message count. When end < start, nothing is
        // fetched.
        if( account.getSettings().isReverseOrderForPOP3() ){
            int start = startIndex + 1;
            int end = startIndex + syncCount + 1;

            if (end > totalCount)
                end = totalCount;

            if (end < start) {
                LogUtils.i(logTag, String.format("POP3 getServerMessage - folder.messageCount : %d, startIndex : %d, syncCount : %d start:%d end: %d",
                        totalCount, startIndex, syncCount, start, end));
                serverMessages = new Message[0];
            } else {
                LogUtils.i(logTag, String.format("POP3 getServerMessage - folder.messageCount : %d, startIndex : %d, syncCount : %d start:%d end: %d",
                        totalCount, startIndex, syncCount, start, end));

                serverMessages = inbox.getMessages(start, end);
                poolItem.getClient().fetchForSync(inbox, serverMessages);
            }

        } else {
            // The default order counts back from the newest message. With 50 messages and
            // syncCount 20: startIndex 0 gives 31..50, startIndex 45 gives end 5 and start -14
            // clamped to 1, and startIndex 60 gives end -10 and an empty array.
            int end = totalCount - startIndex;
            if (end < 0) {
                LogUtils.i(logTag, String.format("POP3 getServerMessage - folder.messageCount : %d, startIndex : %d, syncCount : %d start:%d end: %d",
                        totalCount, startIndex, syncCount, 0, end));
                serverMessages = new Message[0];
            } else {
                int start = end - syncCount + 1;
                if (start <= 0)
                    start = 1;

                LogUtils.i(logTag, String.format("POP3 getServerMessage - folder.messageCount : %d, startIndex : %d, syncCount : %d start:%d end: %d",
                        totalCount, startIndex, syncCount, start, end));

                serverMessages = inbox.getMessages(start, end);
                poolItem.getClient().fetchForSync(inbox, serverMessages);
            }
        }

        List<Message> insertMessages = new ArrayList<Message>();   //db에 추가할 메세지
        List<String> insertMessagesUids = new ArrayList<String>();

        // A cancel uses continue rather than break, so the remaining items are skipped but the end
        // events and count updates below still run.
        for (Message m : serverMessages) {
            if( isCanceled() ) continue;

            // The UID is taken from the POP3Message first. The literal "UNKNOWN" is treated the
            // same as an empty UID.
            String uid = "UNKNOWN";
            boolean notifyChange;
            if (m instanceof POP3Message) {
                uid = ((POP3Message)m).getUid();
            }

            // Falls back to the folder's UID lookup. If that still yields nothing, it forces UIDL
            // support on the store and retries. A failed retry is only logged, so the UID may stay
            // "UNKNOWN" and is looked up as is.
            if (TextUtils.isEmpty(uid) || "UNKNOWN".equals(uid)) {
                uid = inbox.getUID(m);
                LogUtils.v(logTag, "[POP3] server message:"+getSubjectForLog(m)+" folder.getUid:"+uid);

                if (TextUtils.isEmpty(uid) || "UNKNOWN".equals(uid)) {
                    try {
                        ((POP3Store)(POP3Store)inbox.getStore()).setSupportsUidl(true);

                        uid = inbox.getUID(m);
                        LogUtils.v(logTag, "[POP3] server message retry:"+getSubjectForLog(m)+" folder.getUid:"+uid);
                    } catch (Throwable e){
                        LogUtils.exception(e);
                    }
                }

                notifyChange = true;
            } else {
                LogUtils.v(logTag, "[POP3] server message:"+getSubjectForLog(m)+" uid:"+uid);
                notifyChange = false;
            }

            // DownloadedMessageDao holds the UIDs already handled for the account, and those are
            // skipped. Otherwise, a UID with no local row is queued for insert, an undownloaded
            // row is rendered now, and a downloaded row is left alone.
            if (!DownloadedMessageDao.getInstance().exists(db, inboxFolder.getAccountId(), uid)) {
                // inboxfolder 하에 uid의 message가 db에 존재하는지 여부
                SMessage localMessage = MessageDAO.getInstance().getMessageForPOP3(db, inboxFolder.getAccountId(), inboxFolder.getId(), uid);

                if (localMessage == null) {
                    LogUtils.i(logTag, "[POP3] uid:"+uid+" insert");
                    insertMessages.add(m);
                    insertMessagesUids.add(uid);
                } else {
                    // Render errors are caught here so that one bad message does not stop the
                    // loop. renderAndSaveMessage itself returns early once a failure count exists
                    // for the UID.
                    if (!localMessage.isDownloaded()) {
                        try {
                            LogUtils.i(logTag, "[POP3] uid:"+uid+" download");
                            renderAndSaveMessage(db, m, localMessage);
                            notifyChange = true;
                        } catch (Throwable e) {
                            LogUtils.exception(e);
                        }
                    } else {
                        LogUtils.w(logTag, "[POP3] uid:"+uid+" do nothing");
                    }
                }
            } else {
                // 다운로드 완료 상태 이지만, 실제 존재 하는지 확인해야 할수도 있음.
                LogUtils.v(logTag, "[POP3] m:"+getSubjectForLog(m)+"/"+uid+" already exist");
            }

            // Event 500 uses -1 as the message id, meaning a folder-wide change rather than one
            // message.
            if(notifyChange) {
                performMessageChange(500, inboxFolder.getId(), -1L);
            }
        }

        LogUtils.i(logTag, String.format("[POP3] syncMessage - syncCount:%d, insertCount:%d", serverMessages.length, insertMessages.size()));

        performFolderChange(205, folderId, SFolderFactory.getFolderType(inboxFolder));

        // Insert phase. Event 211 reports 0 of insertCount. Then, for each queued message: fetch
        // its envelope, insert the row, record the UID as handled, fix the thread, send event 202,
        // render, and send event 204.
        int insertCount = insertMessages.size();

        try {
            performMessageDownload(211, inboxFolder.getId(),
                    SFolderFactory.getFolderType(inboxFolder), 0, insertCount);

            for (int i = 0; i < insertCount; i++) {

                if (isCanceled()) continue;

                Message m = insertMessages.get(i);
                String uid = insertMessagesUids.get(i);

                // Envelopes are fetched one message at a time, just before the row is built from
                // that message's headers.
                poolItem.getClient().fetchForInsert(inbox, new Message[]{m});

                SMessage localMessage = SyncUtils.makeDMessageForPOP3Insert(inboxFolder, uid, m);

                long messageId = MessageDAO.getInstance().insertMessage(db, localMessage);
                // The UID is recorded right after the insert and before rendering, so the next
                // sync skips it at the exists check even if rendering fails.
                DownloadedMessageDao.getInstance().insert(db, localMessage.getAccountId(), localMessage.getPop3Uid());

                localMessage.setId(messageId);
                // The thread id starts as the message's own row id, which needs the insert result
                // first. ThreadUtils.findThread may then join it to an existing thread.
                localMessage.setThreadId(messageId);
                MessageDAO.getInstance().updateThreadId(db, localMessage);

                ThreadUtils.findThread(context, account, localMessage);

                performMessageInsert(202, inboxFolder.getId(),
                        SFolderFactory.getFolderType(inboxFolder), localMessage.getId());

                // Rendering errors are ignored so the loop goes on. The row stays in place without
                // content, and renderAndSaveMessage has stored its failure count.
                try {
                    renderAndSaveMessage(db, m, localMessage);
                } catch (Throwable e) {
                }

                performMessageChange(204, localMessage.getFolderId(), localMessage.getId());
            }

        } finally {

            String mailMask = "POP3SyncManager ";
            mailMask += "SYNC_MESSAGE_DOWNLOAD_END "+ LogUtils.getMaskedEmail(account.getDisplayName())+":"+account.getId();
            LogUtils.i("MORE_SYNC", mailMask);

            // Event 213 reports insertCount of insertCount even after a cancel or an exception, so
            // progress displays always close.
            performMessageDownload(213, inboxFolder.getId(),
                    SFolderFactory.getFolderType(inboxFolder), insertCount, insertCount);
        }

        // The unread count is recomputed from the database after the inserts rather than adjusted
        // step by step.
        inboxFolder.setUnreadCount(MessageDAO.getInstance().getUnreadCountForPop3(db, inboxFolder.getAccountId(), inboxFolder.getId()));
        FolderDAO.getInstance().updateCount(db, inboxFolder);

        // close(true) expunges messages flagged DELETED. It is reached only on normal completion;
        // otherwise the outer finally closes without expunging.
        inbox.close(true);
        } finally {
            // The isOpen check skips a second close after the normal close(true) above.
            if (inbox.isOpen()) {
                try {
                    inbox.close(false);
                } catch (MessagingException e) {
                    LogUtils.d(logTag,"folder close fail "+Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Returns at once if any failure was recorded for this account and UID. Otherwise it renders
     * the MIME parts, saves the text, marks the row downloaded with its preview and attachment
     * count, saves each attachment with its row, and flags the message DELETED when the account
     * removes mail from the server. Any throwable raises the stored fail count and is rethrown.
     */
    private void renderAndSaveMessage(SQLiteDatabase db, Message message, SMessage messageDB) throws Throwable {
        LogUtils.v(logTag,"[POP3] downloadMessage "+ LogUtils.getMaskedString(messageDB.getSubject()));

        int fail = DownloadedMessageDao.getInstance().getFailCount(db, messageDB.getAccountId(), messageDB.getPop3Uid());
        if (fail > 0) return;

        // The parse directory and the attachment directory are the same per-account base
        // directory.
        String path = MessageUtils.getBaseDir(context, messageDB.getAccountId());
        String savedPath = MessageUtils.getBaseDir(context, messageDB.getAccountId());
        SolPOP3MimeRenderer renderer = new SolPOP3MimeRenderer(message, messageDB.getDownloadFilePrefixWithRowId(), path, savedPath);
        try {
            if (isCanceled()) return;

            renderer.render();

            // A cancel after rendering leaves the row undownloaded without a fail count, so a
            // later call will try again.
            if (isCanceled()) return;

            renderer.saveText();
            messageDB.setAttachmentCount(renderer.getAttachments().size());
            messageDB.setDownloaded(true);
            messageDB.setFullDownloaded(true);
            messageDB.setPreviewText(MessageUtils.makePreviewText(renderer.getText()));

            MessageDAO.getInstance().updateDownload(db, messageDB);

            // Index i lines up with the renderer's attachment list, so saveAttachment(i) and
            // makeDAttachmentFromBodyPart(i, ...) refer to the same part.
            for (int i = 0; i < renderer.getAttachments().size(); i++) {
                Part part = (Part) renderer.getAttachments().get(i);

                // 첨부 파일을 저장하고
                renderer.saveAttachment(i);

                DAttachment attachmentl = SyncUtils.makeDAttachmentFromBodyPart(i, part, "attachment");
                attachmentl.setDownloaded(true);
                attachmentl.setSavedPath(savedPath);

                MessageDAO.getInstance().insertOrUpdateAttachment(db, messageDB, attachmentl);
            }

            if (account.isDeleteEmailServer())
                message.setFlag(Flags.Flag.DELETED, true);

        } catch (Throwable e) {
            // The count read at the start goes up by one. From 0 the stored value becomes 1, and
            // from then on every call returns at the early fail check.
            fail++;
            LogUtils.makeCrashReport(logTag,String.format("Message is not downloaded (%d, %s) : failCount(%d)", messageDB.getId(), messageDB.getPop3Uid(), fail), e);
            try {
                DownloadedMessageDao.getInstance().updateFailCount(db, messageDB.getAccountId(), messageDB.getPop3Uid(), fail);
            } catch (Throwable t){
                LogUtils.makeCrashReport(logTag,String.format("Fail : updateFailCount (%d, %s)", messageDB.getId(), messageDB.getPop3Uid()), t);
            } 

            throw e;
        }


    }

    /**
     * POP3 messages cannot be fetched one at a time here; both syncMessage overloads throw a
     * MessagingException.
     */
    @Override
    public SMessage syncMessage(SFolder folder, String messageUid) throws MessagingException {
        throw new MessagingException("Cannot sync message by position (POP3)");
    }

    @Override
    public SMessage syncMessage(SFolder folder, long messageId) throws MessagingException {
        throw new MessagingException("Cannot sync message by position (POP3)");
    }

    /**
     * Opens the inbox read-only, finds the message by scanning every UID, and renders it. Event
     * 204 is sent in the finally, so the view refreshes even when the download fails.
     */
    @Override
    public void downloadMessage(Context context, SFolder folder, SMessage localMessage) throws Throwable {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {

            POP3Folder inbox = poolItem.getClient().getFolder();
            inbox.open(Folder.READ_ONLY);

            try {
                Message message = poolItem.getClient().getMessageByUID(inbox, localMessage.getPop3Uid());
                renderAndSaveMessage(db, message, localMessage);
            } finally {
                try {
                    inbox.close(true);
                } catch (MessagingException e) {
                    LogUtils.d(logTag,"folder close fail "+Log.getStackTraceString(e));
                }
            }
        } finally {
            performMessageChange(204, folder.getId(), localMessage.getId());
        }
    }

    /**
     * Downloads the whole message again; numAttachments and listener are not used. Any throwable
     * is wrapped in an Exception.
     */
    @Override
    public void downloadAttachments(Context context, SFolder folder, SMessage localMessage, int numAttachments, ReadListener listener) throws Exception {
        try {
            downloadMessage(context, folder, localMessage);
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /**
     * Like the overload above, it ignores attachmentList and re-renders the whole message.
     */
    @Override
    public void downloadAttachments(Context context, SFolder folder, SMessage localMessage, List<DAttachment> attachmentList) throws Exception {
        try {
            downloadMessage(context, folder, localMessage);
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }


    /**
     * Stores the message only in the local database under a made-up UID built from the folder id
     * and the current time; nothing is sent to the server. If rendering fails, the inserted row
     * remains and the error is wrapped.
     */
    @Override
    public Message[] append(Message message, SFolder folder) throws Exception {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        // uid 가 없으니, 최초로 발견되지 안은 임의의 uid 생성해야함.
        SMessage messageDB = SyncUtils.makeDMessageForPOP3Insert(folder,"APPEND_" + folder.getId() + "_" + System.currentTimeMillis(), message);
        long messageId = MessageDAO.getInstance().insertMessage(db, messageDB);

        messageDB.setId(messageId);
        messageDB.setThreadId(messageId);
        // As in the insert phase, the thread id is set to the row id, which needs the insert to
        // have run first.
        MessageDAO.getInstance().updateThreadId(db, messageDB);

        try {
            renderAndSaveMessage(db, message, messageDB);
        } catch (Throwable e) {
            throw new Exception(e);
        }

        return new Message[] {message};
    }

    @Override
    public void downloadAllInlineImageAttachments(Context context, SFolder folder, SMessage messageDB) throws Exception {
        // do nothing
    }

    /**
     * Matches sortMessageList, which orders by received date and then by mail id.
     */
    @Override
    public String getOrderField() {
        return "received_date";
    }

    @Override
    public List<SMessage> sortMessageList(SFolder folder, List<SMessage> localMessages) {
        MessageUtils.sortMessageListByReceivedDateAndMailId(localMessages);

        return localMessages;
    }
}
