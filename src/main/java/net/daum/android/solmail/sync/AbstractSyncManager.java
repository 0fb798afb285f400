/*
 * Base class for per-account mail sync managers. It holds the account, the context and the cancel
 * and destroy flags. Sync events are wrapped into Android Messages carrying SyncModel bundles and
 * passed to the inherited perform. Shared database routines reconcile local folders with a server
 * folder list, page local messages for comparison and insert new messages with a thread id.
 * Subclasses supply sortMessageList and getOrderField, which getClientMessages relies on for every
 * page it returns.
 */
package net.daum.android.solmail.sync;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.address.RecentAddressItem;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.listener.MessageListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.sync.cinnamon.CinnamonSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.mf.common.BuildSettings;

/**
 * Inherits perform and removeAllListener from MessageListener. After construction the canceled and
 * destroyed flags only ever move from false to true; nothing here resets them, so a cancelled or
 * destroyed manager stays that way.
 */
public abstract class AbstractSyncManager extends MessageListener implements SyncManager {
    private static final String TAG = "AbstractSyncManager";
    
    // 디버그용
    public static boolean SYNC_DEBUG_LOG = false;
    
    /**
     * Backpressure logging follows whether the build is a debug build, unlike SYNC_DEBUG_LOG,
     * which starts off and is switched only by assignment.
     */
    public static boolean SYNC_DEBUG_LOG_FOR_BACKPRESSURE = BuildSettings.getInstance().isDebug();
    public Account account;
    public Context context;
    public SyncHandlerParam mParam;
    private boolean canceled = false;
    private boolean destroyed = false;
    /**
     * A single static monitor shared by every instance of every subclass; nothing in this class
     * synchronizes on it.
     */
    protected static final Object lock = new Object();

    public AbstractSyncManager() {
        canceled = false;
        destroyed = false;
    }
    
    /**
     * Accounts are matched by id, not by reference, and the result is false whenever either side
     * is null.
     */
    public boolean isSameAccount(Account account) {
        return this.account != null && account != null && this.account.getId() == account.getId();
    }
    
    @Override
    public void destroy() {
        // The flag is set before listeners are removed, so isDestroyed already reports true while
        // listener removal runs.
        destroyed = true;
        removeAllListener();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isCanceled() {
        // Only positive checks are logged, with the account's display name.
        if (canceled) {
            LogUtils.d("MESSAGE_SYNC", "[FOLDER_SYNC] -  isCanceled? " + canceled + "  account: " + account.getDisplayName());
        }
        return canceled;
    }

    @Override
    public void setCanceled() {
        canceled = true;
    }

    protected void performHistoryChange(int handlerMessage) {
        Message msg = AppMessage.obtain(handlerMessage);
        // The bundle carries only the history data for this account's id.
        Bundle data = SyncModel.getHistoryData(account.getId());
        msg.setData(data);
        this.perform(msg);
    }
    
    protected void performMessageDownload(int handlerMessage, long folderId, int folderType, int downloadCount, int totalCount) {
        Message msg = AppMessage.obtain(handlerMessage);
        Bundle data = SyncModel.getMessageDownloadData(account.getId(), folderId, folderType, downloadCount, totalCount);
        msg.setData(data);
        
        // The switch only chooses a log label: codes 211, 212 and 213 log as start, progress and
        // end, and any other code logs an empty label. The message is sent in every case; for
        // example downloadCount 10 and totalCount 40 logs "10/40".
        String message = "";
        switch (handlerMessage) {
            case 211:
                message = "SYNC_MESSAGE_DOWNLOAD_START";
                break;
            case 212:
                message = "SYNC_MESSAGE_DOWNLOAD";
                break;
            case 213:
                message = "SYNC_MESSAGE_DOWNLOAD_END";
                break;
        }
        
        LogUtils.i("MORE_SYNC", "performMessageDownload message:" +  message + " account:" + LogUtils.getMaskedEmail(account.getEmail()) + " folderID:" + folderId + " folderType:" + folderType + " " + downloadCount + "/" + totalCount);
        
        this.perform(msg);
    }

    protected void performMessageInsert(int handlerMessage, long folderId, int folderType, long messageId) {
        Message msg = AppMessage.obtain(handlerMessage);
        Bundle data = SyncModel.getMessageInsertData(account.getId(), folderId, folderType, messageId);
        msg.setData(data);
        this.perform(msg);
    }
    
    protected void performFolderChange(int handlerMessage, long folderId, int folderType) {
        Message msg = AppMessage.obtain(handlerMessage);
        Bundle data = SyncModel.getFolderData(account.getId(), folderId, folderType);
        msg.setData(data);
        this.perform(msg);
    }

    /**
     * Same as the three-argument form, but the bundle also carries the folder's total and unread
     * counts.
     */
    public void performFolderChange(int handlerMessage, long folderId, int folderType, int totalMessageCount, int unreadMessageCount) {
        Message msg = AppMessage.obtain(handlerMessage);
        Bundle data = SyncModel.getFolderDataWithTotalCount(account.getId(), folderId, folderType, totalMessageCount, unreadMessageCount);
        msg.setData(data);
        this.perform(msg);
    }

    protected void performMessageChange(int handlerMessage, long folderId, long messageId) {
        Message msg = AppMessage.obtain(handlerMessage);
        Bundle data = SyncModel.getMessageData(account.getId(), folderId, messageId);
        msg.setData(data);
        this.perform(msg);
    }

    /**
     * 폴더 종류에 따라서 DB에서 메일목록을 가져온다.
     */
    protected List<SMessage> getClientMessages(SFolder folder, int startIndex, int endIndex) {
        LogUtils.d(TAG, "getClientMessages " + startIndex + " to:" + endIndex);
        long accountId = account.getId();
        long folderId = folder.getId();

        List<SMessage> clientMessages;
        // The unread, attachment, important and all folder types query by account across folders
        // and ignore the folder id. Any other folder is paged by its own id, ordered by the
        // subclass's getOrderField. startIndex and endIndex are passed through unchanged.
        if (folder instanceof DaumUnreadFolder) {
            clientMessages = MessageDAO.getInstance().getUnreadMessages(context, accountId, startIndex, endIndex);
        } else if (folder instanceof DaumAttachFolder) {
            clientMessages = MessageDAO.getInstance().getAttachMessages(context, accountId, startIndex, endIndex);
        } else if (folder instanceof DaumImportantFolder) {
            clientMessages = MessageDAO.getInstance().getImportantMessages(context, accountId, startIndex, endIndex);
        } else if (folder instanceof DaumAllFolder) {
            clientMessages = MessageDAO.getInstance().getMessagesByType(context, accountId, UISyncManager.getAllFolderType(), startIndex, endIndex, 0);
        } else {
            clientMessages = MessageDAO.getInstance().getMessagesForSync(context, account, folderId, startIndex, endIndex, getOrderField());
        }

        // Every page goes through the subclass sort before callers compare it against server
        // lists.
        return sortMessageList(folder, clientMessages);
    }

    /**
     * 다운로드되지 않은 메일을 찾아 온다.
     */
    protected List<SMessage> getNotDownloadedMessages(SFolder folder, int startIndex, int endIndex) {
        // Filters the same page that getClientMessages returns and keeps its order: a page of 20
        // with 5 undownloaded messages yields those 5 in page order.
        List<SMessage> clientMessages = getClientMessages(folder, startIndex, endIndex);
        List<SMessage> notDownloadedMessages = new ArrayList<SMessage>();
        for (SMessage message : clientMessages) {
            if(!message.isDownloaded()) {
                notDownloadedMessages.add(message);
                if(SYNC_DEBUG_LOG) LogUtils.v(TAG, message.getDisplaySubject()+" is not downloaded");
            } else {
                if(SYNC_DEBUG_LOG) LogUtils.v(TAG, message.getDisplaySubject()+" is downloaded");
            }
        }
        return notDownloadedMessages;
    }
    
    /**
     * 받는사람, 참조, 숨은참조 주소로 최근주소 항목 목록을 만든다.
     */
    protected void updateRecentAddress(SMessage message) {
        // To, Cc and Bcc are parsed in that order. Any parse failure skips the remaining headers
        // and is logged only in debug builds, so it never reaches the caller.
        try {
            List<RecentAddressItem> addressItems = new ArrayList<RecentAddressItem>();
            if(!SStringUtils.isEmpty(message.getTo())) {
                InternetAddress[] internetAddress = InternetAddress.parse(message.getTo());
                for (InternetAddress address : internetAddress) {
                    addressItems.add(new RecentAddressItem(address.getPersonal(), address.getAddress()));
                }
            }
            if(!SStringUtils.isEmpty(message.getCc())) {
                InternetAddress[] internetAddress = InternetAddress.parse(message.getCc());
                for (InternetAddress address : internetAddress) {
                    addressItems.add(new RecentAddressItem(address.getPersonal(), address.getAddress()));
                }
            }
            if(!SStringUtils.isEmpty(message.getBcc())) {
                InternetAddress[] internetAddress = InternetAddress.parse(message.getBcc());
                for (InternetAddress address : internetAddress) {
                    addressItems.add(new RecentAddressItem(address.getPersonal(), address.getAddress()));
                }
            }
        } catch (Exception e) {
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.exception(e);
            }
        }
    }
    
    protected void deleteNotExistsFolder(List<SFolder> serverSideFolderList) {
        LogUtils.d(TAG, "[Folder Sync] deleteNotExistsFolder");
        // Local folders are keyed by name. A later local folder with the same name replaces the
        // earlier one in the map.
        List<SFolder> clientFolderList = FolderDAO.getInstance().getFolders(context, account);
        
        // DB 폴더 목록을 이름으로 Hashmap 에 담습니다
        Map<String,SFolder> serverSideFolderMap = new HashMap<String,SFolder>();
        for (SFolder serverFolder : clientFolderList) {
            serverSideFolderMap.put(serverFolder.getName(), serverFolder);
        }

        // 서버 폴더 목록과 비교해 남아 있는 폴더를 Map 에서 뺍니다
        for (SFolder clientFolder : serverSideFolderList) {
            SFolder serverFolder = serverSideFolderMap.get(clientFolder.getName());
            // A local folder leaves the map only when the server list has a folder of the same
            // name and the same UIDVALIDITY. Example: local INBOX with validity 5 and server INBOX
            // with validity 7 stays in the map and is deleted below, together with its messages.
            if(serverFolder == null || serverFolder.getUidValidity() != clientFolder.getUidValidity()) {
                LogUtils.w(TAG, "[Folder Sync] folder:" + serverFolder + " validity change :" + (serverFolder != null && serverFolder.getUidValidity() == clientFolder.getUidValidity()));
            } else {
                serverSideFolderMap.remove(clientFolder.getName());
            }
            
        }

        // The surviving entries are copied to a list before the database deletes run.
        List<SFolder> notExistsFolders = new ArrayList<SFolder>(serverSideFolderMap.values());
        for (SFolder notExistsFolder : notExistsFolders) {
            LogUtils.w(TAG, "[Folder Sync] notExistsFolder:" + notExistsFolder.getName() + " account:" + LogUtils.getMaskedEmail(account.getEmail()));
            // Messages are removed before the folder row, and then code 103 is sent with the
            // removed folder's id and type.
            MessageDAO.getInstance().deleteAll(context, notExistsFolder.getAccountId(), notExistsFolder.getId());
            FolderDAO.getInstance().delete(context, notExistsFolder.getId());
            performFolderChange(103, notExistsFolder.getId(), SFolderFactory.getFolderType(notExistsFolder));
        }
    }
    
    /**
     * 폴더db를 insert, update 한다.
     * @param folderList
     * @param hasMessage 폴더 sync가 메일이 있는경우인지 여부 
     */
    protected void insertOrUpdateFolder(List<SFolder> folderList, boolean hasMessage) {
        // These flags collect the outcome of the whole list, so events are sent once after the
        // loop rather than once per folder.
        boolean folderInsertOrUpdated = false;
        boolean uidValidityChanged = false;
        boolean folderUpdated = false;
        
        for (SFolder serverFolder : folderList) {
            SFolder clientSideFolder = null;
            // Server and local folders are matched by name within this account.
            clientSideFolder = FolderDAO.getInstance().getFolder(context, account.getId(), serverFolder.getName());
            if (clientSideFolder == null) {
                LogUtils.i(TAG, "[Folder Sync] Insert Folder " + serverFolder.getName() + " account:" + LogUtils.getMaskedEmail(account.getEmail()));
                // The server folder object is stamped with this account's id before it is
                // inserted.
                serverFolder.setAccountId(account.getId());
                try {
                    FolderDAO.getInstance().insertFolder(context, serverFolder);
                } catch (SQLiteConstraintException ce) {
                    LogUtils.makeCrashReport("insertOrUpdateFolder folder:" + serverFolder.getDisplayName() + " fail", ce);
                    FolderDAO.getInstance().delete(context, -1);
                    FolderDAO.getInstance().insertFolder(context, serverFolder);
                }
                folderInsertOrUpdated = true;
            } else {
                // A UIDVALIDITY change is acted on only when hasMessage is false: the local
                // messages and folder row are dropped and the server folder is inserted as new.
                // When hasMessage is true, a mismatch falls through to a plain update.
                if(!hasMessage && clientSideFolder.getUidValidity() != serverFolder.getUidValidity()) {
                    LogUtils.e(TAG, "[Folder Sync] insertOrUpdateFolder, UIDValidity is changed account:" + LogUtils.getMaskedEmail(account.getEmail()) + " folderName:" + clientSideFolder.getName() + " server:" + serverFolder.getUidValidity() + " client:" + clientSideFolder.getUidValidity());
                    MessageDAO.getInstance().deleteAll(context, clientSideFolder.getAccountId(), clientSideFolder.getId());
                    FolderDAO.getInstance().delete(context, clientSideFolder.getId());
                    serverFolder.setAccountId(account.getId());
                    FolderDAO.getInstance().insertFolder(context, serverFolder);
                    folderInsertOrUpdated = true;
                    uidValidityChanged = true;
                } else {
                    LogUtils.i(TAG, "[Folder Sync] Update Folder " + serverFolder.getName() + " id:" + clientSideFolder.getId() + " account:" + LogUtils.getMaskedEmail(account.getEmail()));
                    // Reusing the local id makes updateFolder hit the existing row, and the local
                    // lastVisitedAt is kept over the server object's value.
                    serverFolder.setId(clientSideFolder.getId());
                    serverFolder.setLastVisitedAt(clientSideFolder.getLastVisitedAt());
                    // UIDValidity는 서버가 다를것이고 서버껄 insert해야하지만 hasMessage에 따라서 교체한다.
                    if(hasMessage) {
                        serverFolder.setUidNext(clientSideFolder.getUidNext());
                        serverFolder.setUidValidity(clientSideFolder.getUidValidity());
                        serverFolder.setName(serverFolder.getName());
                    }
                    FolderDAO.getInstance().updateFolder(context, serverFolder);
                    folderUpdated = true;
                }
            }
        }
        
        if (folderInsertOrUpdated) {
            // Folder-list events use -1 for both the folder id and the folder type.
            performFolderChange(102, -1L, -1);
        }
        if(uidValidityChanged) {
            performFolderChange(102, -1L, -1);
        }
        if(folderUpdated) {
            performFolderChange(104, -1L, -1);
        }
    }
    
    /**
     * Timeout handling is a no-op here.
     */
    @Override
    public void timeout() {
    }
    
    @Override
    public void syncHistorySilently(ReentrantReadWriteLock rwlock) throws AuthenticationFailedException {
        // AuthenticationFailedException is rethrown so the caller can react to bad credentials.
        // Any other Throwable, Errors included, is logged and swallowed.
        try {
            syncHistory(rwlock);
        } catch (AuthenticationFailedException ae) {
            throw ae;
        } catch (Throwable t) {
            LogUtils.exception(t);
        }
    }
    
    protected void insertMessageToDB(Context context, Account account, SMessage message) {
        // Takes MessageDAO's writable database and delegates to the database overload.
        SQLiteDatabase database = MessageDAO.getInstance().getWritableDatabase(context);
        insertMessageToDB(database, account, message);
    }

    protected void insertMessageToDB(SQLiteDatabase database, Account account, SMessage message) {
        // The new row id doubles as the initial thread id, so each message starts as its own
        // thread. The id must be set before updateThreadId persists it, and only then is
        // ThreadUtils.findThread called, using the field context rather than a parameter.
        long id = MessageDAO.getInstance().insertMessage(database, message);
        message.setId(id);
        message.setThreadId(id);
        MessageDAO.getInstance().updateThreadId(database, message);
        ThreadUtils.findThread(context, account, message);
    }
    
    protected static String getSubjectForLog(javax.mail.Message message) throws MessagingException {
        // Subjects appear masked in debug builds and as an empty string otherwise.
        // MessagingException from getSubject can still be thrown in debug builds.
        if (BuildSettings.getInstance().isDebug()) {
            return LogUtils.getMaskedString(message.getSubject());
        } else {
            return "";
        }
    }
    
    /**
     * These log helpers return "[nil]" for a null argument instead of throwing.
     */
    protected String logAccount(Account account) {
        if (account != null) {
            return LogUtils.getMaskedEmail(account.getEmail());
        } else {
            return "[nil]";
        }
    }

    protected String logFolder(SFolder serverFolder) {
        if (serverFolder != null) {
            return serverFolder.getName() + "/" + serverFolder.getFolderId();
        } else{
            return "[nil]";
        }
    }

    public String logMessage(SMessage message) {
        if (message != null) {
            return "db id:" + message.getId() + " mailId:" + message.getMailId() + "/" + LogUtils.getMaskedString(message.getSubject()) + "/" + message.getMsgId() + " / size:" + message.getSize();
        } else{
            return "[nil]";
        }
    }

    private String getMessageKey(SMessage message) {
        // Cinnamon managers identify messages by mail id, and other managers by IMAP UID.
        if(this instanceof CinnamonSyncManager) {
            return message.getMailId();
        } else {
            return String.valueOf(message.getUid());
        }
    }
    
    /**
     * s and c index the server and client lists independently. Each side is appended only while
     * its index is in range, so the method can be called after either list is exhausted. It does
     * nothing outside debug builds.
     */
    protected void syncLog(List<SMessage> serverMessages, List<SMessage> clientMessages, int s, int c, String msg) {
        if (BuildSettings.getInstance().isDebug()) {
            StringBuilder builder = new StringBuilder();
            if(s < serverMessages.size()) builder.append ("s:" + s + " mailId:" + getMessageKey(serverMessages.get(s)) + 
                    " name:" + LogUtils.getMaskedString(serverMessages.get(s).getDisplaySubject()) + " | ");
            if(c < clientMessages.size()) builder.append("c:" + c + " mailId:" + getMessageKey(clientMessages.get(c)) + 
                    " name:" +  LogUtils.getMaskedString(clientMessages.get(c).getDisplaySubject()));
            if(this instanceof CinnamonSyncManager) {
                LogUtils.v(TAG, "[cinnamon sync] " + builder.toString() + " " + msg);
            } else {
                LogUtils.v(TAG, "[imap sync] " + builder.toString() + " " + msg);
            }
        }
    }

    public static int getMaxServerSyncCount(Account account, SFolder folder) {
        // Cinnamon accounts allow 1500 for real folders and 2000 for other folder types; all other
        // accounts allow 1000.
        if(account.isIncomingCinnamon()) {
            if(IMAPUtils.isRealFolder(SFolderFactory.getFolderType(folder))) {
                return 1500;
            } else {
                return 2000;
            }
        } else {
            return 1000;
        }
    }

    public static int getMaxClientSyncCount(Account account, SFolder folder) {
        // Cinnamon accounts allow 2000 for every folder type; all other accounts allow 1500.
        if(account.isIncomingCinnamon()) {
            if(IMAPUtils.isRealFolder(SFolderFactory.getFolderType(folder))) {
                return 2000;
            } else {
                return 2000;
            }
        } else {
            return 1500;
        }
    }

    /**
     * Applied to every page returned by getClientMessages.
     */
    protected abstract List<SMessage> sortMessageList(SFolder folder, List<SMessage> clientMessages);

    /**
     * Passed to getMessagesForSync for folders that are not one of the four cross-folder types.
     */
    protected abstract String getOrderField();
}
