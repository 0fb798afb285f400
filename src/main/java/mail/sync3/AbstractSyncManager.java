/*
 * Provides the shared base for mail synchronizers. It reconciles the server's folder list with the
 * stored FOLDER table, inserts server messages while recovering from uid constraint clashes, reads
 * stored message summaries for a range, and hands out one read-write lock per account id. Each
 * instance fetches its account lock at construction; getMessagesLocked runs a SyncFolderTask under
 * that lock's read side, while setListener passes its work to a write-lock helper with the same
 * lock. cancel and close only set flags. Subclasses supply getSyncType and the actual syncMessages
 * and syncHistory work, and syncRange forwards to syncMessages.
 */
package mail.sync3;

import android.util.Log;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import app.cinnamon.inline.SyncHandlerParam;
import app.folder.sync.CinnamonSyncManager;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.folder2.SFolderFactory;
import app.folder.FolderTypes;
import app.move.ReadOnlyMessage;
import mail.sync.request.SyncRequestSender;
import app.ui.Logger2;
import app.ui.Provider;
import app.mail.sync.UISyncManager;
import util.MailUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.Message;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder;

/**
 * Subclasses must implement getSyncType, which every summary query in getClientMessages receives,
 * along with the SyncManager methods not written here.
 */
public abstract class AbstractSyncManager extends SyncRequestSender implements SyncManager {
    public final SyncHandlerParam handlerParam;
    /**
     * Raised by cancel and never cleared in this class; isCanceled reports it.
     */
    public boolean canceled;
    /**
     * Shared by every manager built for the same account id, because getLock returns the stored
     * instance for that id.
     */
    public final ReentrantReadWriteLock lock;
    /**
     * Set to true by close at the same time the inherited listener reference is dropped.
     */
    public boolean closed;
    public static final boolean DEBUG = MailApplication.debugForceLog;
    public static final boolean LOG_ENABLED = DEBUG;
    public static final ConcurrentHashMap<String, ReentrantReadWriteLock> lockMap = new ConcurrentHashMap<>();

    /**
     * Chooses a batch size by account and folder: accounts where isIncomingCinnamon is true get
     * 1500 when the folder class maps to a normal folder type id and 2000 for any other type,
     * while every other account gets 1000.
     */
    public static int getBatchSize(Account account, SFolder folder) {
        if (account.isIncomingCinnamon()) {
            HashMap folderTypeIds = SFolderFactory.typeIds;
            return FolderTypes.isNormalFolderType(SFolderFactory.idOf(folder.getClass())) ? 1500 : 2000;
        }
        return 1000;
    }

    public abstract String getSyncType();

    /**
     * Holds one lock per account id; getLock is synchronized on the class, so its check-then-put
     * on this map runs for one caller at a time.
     */
    public final static HashMap<Long, ReentrantReadWriteLock> locks = new HashMap<>();


    /**
     * The account's shared lock is resolved before any sync call can use it, and both flags start
     * false.
     */
    public AbstractSyncManager(Context context, Account account, SyncHandlerParam handlerParam) {
        super(context, account);
        this.handlerParam = handlerParam;
        this.lock = getLock(account);
        this.canceled = false;
        this.closed = false;
    }


    @Override
    public void syncRange(int fromInclusive, int toExclusive, SFolder folder) {
        syncMessages(fromInclusive, toExclusive, folder);
    }

    @Override
    public void close() {
        // Marks the manager closed and clears the listener field inherited from SyncRequestSender.
        closed = true;
        listener = null;
    }

    @Override
    public void pause() {
        // 기본 구현은 no-op. 필요 시 하위 override.
    }

    @Override
    public void cancel() {
        // Only raises the flag; running work sees it where it calls isCanceled.
        canceled = true;
    }

    @Override
    public void syncHistorySilently() {
        // Any throwable other than javax.mail.AuthenticationFailedException is logged and swallowed, so the caller returns
        // normally.
        try {
            syncHistory();
        } catch (Throwable t) {
            // javax.mail.AuthenticationFailedException failures reach the caller; everything else is only logged
            if (t instanceof javax.mail.AuthenticationFailedException) {
                // sneakyThrow always throws, so this throw statement itself is never reached; it
                // only ends the branch.
                throw sneakyThrow(t);
            }
            Logger2.error("AbstractSyncManager", "syncHistorySilently", t);

        }
    }


    /**
     * Removes local folders that no longer match the server. Stored folders are keyed by name,
     * each server folder whose name matches and whose UID validity is equal is taken out of the
     * map, and every folder still left is deleted with its messages. Example: stored INBOX with
     * validity 5 and Old, server INBOX with validity 5, leaves only Old, which is deleted. A name
     * match with a changed validity stays in the map and is deleted too. If two stored folders
     * share a name, only the one read last is kept in the map.
     */
    public final void deleteNotExistsFolders(ArrayList<SFolder> serverFolders) {
        Logger2.printLog(Log.DEBUG, "AbstractSyncManager", "[Folder Sync] deleteNotExistsFolder");
        MailDao folderDao = MailDao.FOURTH_INSTANCE;
        Context context = this.context;
        Account account = this.account;
        ArrayList<SFolder> existFolder = folderDao.getFolders(context, account);
        HashMap<String, SFolder> map = new HashMap<>();
        Iterator<SFolder> iterator = existFolder.iterator();
        while (iterator.hasNext()) {
            SFolder existingFolder = iterator.next();
            map.put(existingFolder.getName(), existingFolder);
        }
        Iterator<SFolder> serverIterator = serverFolders.iterator();
        while (serverIterator.hasNext()) {
            SFolder serverFolder = serverIterator.next();
            SFolder dbFolder = map.get(serverFolder.getName());
            boolean sameValidity = dbFolder != null && dbFolder.getUidValidity() == serverFolder.getUidValidity();
            if (sameValidity) {
                map.remove(serverFolder.getName());
                Logger2.printLog(Log.INFO, "AbstractSyncManager", "[Folder Sync] serverFolder:" + serverFolder.getName() + " exist");
            } else {
                Logger2.printLog(Log.WARN, "AbstractSyncManager", "[Folder Sync] folder:" + dbFolder + " validity change :" + sameValidity);
            }
        }
        for (SFolder staleFolder : new ArrayList<>(map.values())) {
            Logger2.printLog(Log.WARN, "AbstractSyncManager", "[Folder Sync] notExistsFolder:" + staleFolder.getName() + " account:" + Logger2.maskEmail(account.getEmail()));
            MessageDao messageDao = MessageDao.instance;
            // Messages go before the folder row, and listeners then receive status 103 for that
            // folder.
            messageDao.deleteMessagesInFolder(messageDao.getWritableDatabase(context), context, staleFolder.getAccountId(), staleFolder.getId());
            MailDao mailDao = MailDao.FOURTH_INSTANCE;
            mailDao.deleteFolder(context, staleFolder.getId());
            sendFolderStatusSync(staleFolder, 103);
        }
    }

    /**
     * Logs only when the flag is set, so the common uncanceled check stays quiet.
     */
    public final boolean isCanceled() {
        if (canceled) {
            Logger2.debug("MESSAGE_SYNC", "[FOLDER_SYNC] -  isCanceled? " + canceled + "  account: " + account.getDisplayName());
        }
        return canceled;
    }

    /**
     * Reads stored message summaries for positions s to to, picking the query by folder class: the
     * unread, attachment, important and all-folder classes query the whole account by their
     * filter, while any other folder reads its own rows by folder id. getSyncType is passed to
     * every query. The finally block logs the size even when a query throws; in that case result
     * is still the empty list created first.
     */
    public final ArrayList<SMessage> getClientMessages(int s, int to, SFolder folder) {
        Logger2.printLog(Log.DEBUG, "AbstractSyncManager", "getClientMessages s " + s + " to:" + to);
        ArrayList<SMessage> result = new ArrayList<>();
        try {

            long accountId = account.getId();
            if (folder instanceof DaumUnreadFolder) {
                result = (ArrayList) MessageDao.instance.getUnreadSummaries(context, accountId, s, to, getSyncType());
            } else if (folder instanceof DaumAttachFolder) {
                result = (ArrayList) MessageDao.instance.getAttachmentSummaries(context, accountId, s, to, getSyncType());
            } else if (folder instanceof DaumImportantFolder) {
                result = (ArrayList) MessageDao.instance.getFlaggedSummaries(context, accountId, s, to, getSyncType());
            } else if (folder instanceof DaumAllFolder) {
                result = (ArrayList) MessageDao.instance.getFilteredSummaries(context, accountId, UISyncManager.getAllFolderTypes(), s, to, getSyncType());
            } else {
                result = (ArrayList) MessageDao.instance.getSummariesInFolder(s, to, folder.getId(), context, getSyncType(), account);
            }
            return result;
        } finally {
            Logger2.printLog(Log.DEBUG, "AbstractSyncManager", "getClientMessages result=" + result.size());
        }
    }


    /**
     * Inserts a server message, then sets both its id and thread id to the new row id, writes the
     * thread id back and calls linkThreadMessages with it. On a constraint failure, rows of this
     * account with the same uid are looked up and deleted one at a time until none remains, the
     * insert is retried once, and the clash is written to the crash report.
     */
    public static void insertMessage(Context context, Account account, SMessage serverMessage) {
        Logger2.printLog(Log.DEBUG, "AbstractSyncManager", "insert message id: " + serverMessage.getId() + " uid:" + serverMessage.getUid() + " subject:" + serverMessage.getDisplaySubject());
        MessageDao messageDao = MessageDao.instance;
        SQLiteDatabase db = messageDao.getWritableDatabase(context);
        long id = -1;
        try {
            id = messageDao.insertMessage(db, serverMessage);
        } catch (SQLiteConstraintException ex) {
            SMessage messageByUid;
            // remove every stored row with the same uid before inserting again
            do {
                String[] args = {String.valueOf(account.getId()), String.valueOf(serverMessage.getUid())};
                try (Cursor cursor = messageDao.query(messageDao.getReadableDatabase(context), "MESSAGE",
                        MessageDao.messageColumns, "account_id=? and uid=?", args, null)) {
                    messageByUid = cursor.moveToFirst() ? MessageDao.cursorToMessage(cursor) : null;
                }
                if (messageByUid != null) {
                    MessageDao.instance.deleteMessageRow(messageByUid.getId(), MessageDao.instance.getWritableDatabase(context));
                }
            } while (messageByUid != null);
            // This retry is not caught, so a second failure reaches the caller and the thread
            // steps below do not run.
            id = messageDao.insertMessage(db, serverMessage);
            Logger2.writeCrashReport("AbstractSyncManager", "insert message (constraint exception) and delete and insert new Id is " + id + " resolved domain=" + Logger2.maskEmail(account.getEmail()), ex);
        }
        serverMessage.setId(id);
        serverMessage.setThreadId(id);
        MessageDao.instance.updateThreadId(db, serverMessage);
        app.mail.util.MailUtils.linkThreadMessages(context, account, serverMessage);
    }

    /**
     * Writes each server folder into the FOLDER table, matched by name. Unknown names are inserted
     * and announced with status 102 each. When exactlyUpdate is false and the stored UID validity
     * differs, the stored folder and its messages are deleted and the server folder is inserted
     * again. Otherwise the stored row is updated. After the loop, one status 105 goes out if any
     * validity differed and one 104 if any row was updated.
     */
    public final void insertOrUpdateFolders(
            ArrayList<SFolder> serverFolders,
            boolean exactlyUpdate
    ) {
        final Context ctx = this.context;
        final Account acc = this.account;
        final MailDao dao = MailDao.FOURTH_INSTANCE;

        boolean validityNotMatched = false;
        boolean updated = false;

        for (SFolder sf : serverFolders) {

            SFolder dbFolder = dao.getFolderByName(ctx, sf.getName(), acc.getId());

            if (dbFolder == null) {
                // 신규 폴더 insert
                sf.setAccountId(acc.getId());
                try {
                    SQLiteDatabase db = dao.getWritableDatabase(ctx);
                    ContentValues c = MailDao.folderToValues(sf);
                    c.put("account_id", sf.getAccountId());
                    long id = dao.insert(db, "FOLDER", c);
                    sf.setId(id);

                    Logger2.printLog(Log.INFO, "AbstractSyncManager",
                            "[Folder Sync] Insert Folder " + sf + " account:" + Logger2.maskEmail(acc.getEmail()));

                    sendFolderStatusSync(sf, 102);
                } catch (SQLiteConstraintException e) {
                    // A constraint failure skips only this folder; the loop continues with the
                    // next one.
                    Logger2.reportError("insertOrUpdateFolder folder:" + sf.getDisplayName() + " fail", e);
                }

            } else if (!exactlyUpdate && dbFolder.getUidValidity() != sf.getUidValidity()) {
                Logger2.warn("AbstractSyncManager",
                        "[Folder Sync] insertOrUpdateFolder, UIDValidity is changed account:" + Logger2.maskEmail(acc.getEmail())
                                + " folderName:" + dbFolder.getName()
                                + " server_validity:" + sf.getUidValidity()
                                + " client:" + dbFolder);
                // UIDValidity 불일치 → 기존 폴더 + 메시지 삭제 후 재삽입
                validityNotMatched = true;

                MessageDao.instance.deleteMessagesInFolder(
                        MessageDao.instance.getWritableDatabase(ctx),
                        ctx,
                        dbFolder.getAccountId(),
                        dbFolder.getId());

                dao.deleteFolder(ctx, dbFolder.getId());

                sf.setAccountId(acc.getId());
                SQLiteDatabase db = dao.getWritableDatabase(ctx);
                ContentValues c = MailDao.folderToValues(sf);
                c.put("account_id", sf.getAccountId());
                // Unlike the new-folder branch, the returned id is not set on sf and no 102 status
                // is sent here.
                dao.insert(db, "FOLDER", c);

            } else {
                // 기존 폴더 업데이트
                sf.setId(dbFolder.getId());
                sf.setLastVisitedAt(dbFolder.getLastVisitedAt());

                // With exactlyUpdate, the stored uid next and UID validity replace the server
                // values, so those columns keep what the row already had.
                if (exactlyUpdate) {
                    sf.setUidNext(dbFolder.getUidNext());
                    sf.setUidValidity(dbFolder.getUidValidity());
                    sf.setName(sf.getName());
                }

                Logger2.printLog(Log.INFO, "AbstractSyncManager",
                        "[Folder Sync] Update Folder folder:" + sf + " account:" + Logger2.maskEmail(acc.getEmail()));

                dao.updateFolder(ctx, sf);
                updated = true;
            }
        }

        if (validityNotMatched) {
            sendFolderStatusSync(null, 105);
        }
        if (updated) {
            sendFolderStatusSync(null, 104);
        }
    }

    /**
     * Runs only with forced debug logging. It logs the server entry at index i and the client
     * entry at index j, leaving out an index that is past the end of its list. Cinnamon managers
     * identify messages by mail id, others by uid.
     */
    public final void logSyncDiff(ArrayList<SMessage> serverAdd, ArrayList<SMessage> clientDelete, int i, int j, String message) {
        if (MailApplication.debugForceLog) {
            StringBuilder sb = new StringBuilder();
            if (i < serverAdd.size()) {
                sb.append("s:").append(i).append(" mailId:").append(this instanceof CinnamonSyncManager ? serverAdd.get(i).getMailId() : String.valueOf(serverAdd.get(i).getUid())).append(" name:").append(Logger2.maskString(serverAdd.get(i).getDisplaySubject())).append(" | ");
            }
            if (j < clientDelete.size()) {
                sb.append("c:").append(j).append(" mailId:").append(this instanceof CinnamonSyncManager ? clientDelete.get(j).getMailId() : String.valueOf(clientDelete.get(j).getUid())).append(" name:").append(Logger2.maskString(clientDelete.get(j).getDisplaySubject()));
            }
            if (this instanceof CinnamonSyncManager) {
                Logger2.printLog(Log.VERBOSE, "AbstractSyncManager", "[cinnamon sync] " + message + " " + sb.toString());
            } else {
                Logger2.printLog(Log.VERBOSE, "AbstractSyncManager", "[imap sync] " + message + " " + sb.toString());
            }
        }
    }

    /**
     * Returns the masked subject only when forced debug logging is on; otherwise, or when reading
     * the subject throws, it returns an empty string.
     */
    public static String getDecodedSubject(Message message) {
        if (MailApplication.debugForceLog) {
            try {
                return Logger2.maskString(message.getSubject());
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * These describe helpers are null-tolerant log formatters that return [nil] for a null
     * argument and mask subjects and addresses.
     */
    public static String describeMessage(SMessage message) {
        if (message == null) {
            return "[nil]";
        }
        return "db id:" + message.getId() + " mailId:" + message.getMailId() + "/" + Logger2.maskString(message.getSubject()) + "/" + message.getMsgId() + " / size:" + message.getSize() + " msgId:" + message.getMsgId();
    }

    public static String describeAccount(Account account) {
        if (account == null) {
            return "[nil]";
        }
        return Logger2.maskEmail(account.getEmail());
    }

    public static String describeFolder(SFolder folder) {
        if (folder == null) {
            return "[nil]";
        }
        return folder.getName() + "/" + folder.getFolderId();
    }

    /**
     * Returns the one lock stored per account id, creating and storing it on first request.
     * Example: two managers built for account id 7 both receive the same instance, so the read
     * side taken by one and the write side taken by the other exclude each other.
     */
    public static synchronized ReentrantReadWriteLock getLock(Account account) {
        if (locks.get(account.getId()) == null) {
            ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
            if (DEBUG) Logger2.printLog(Log.VERBOSE, "LOCK", "create writelock  lock:" + reentrantReadWriteLock.hashCode() + " email=" + Logger2.maskEmail(account.getEmail()));
            locks.put(account.getId(), reentrantReadWriteLock);
        }
        if (locks.get(account.getId()) == null) {
            Logger2.writeCrashReport("AbstractSyncManager", "", new NullPointerException("getLock. npe. " + account.getId()));
            return new ReentrantReadWriteLock();
        }
        return locks.get(account.getId());
    }

    public final void setListener(final Provider workFunction) {
        // Hands the work to MailUtils.withWriteLock together with this account's shared lock, the
        // same lock whose read side getMessagesLocked takes.
        MailUtils.withWriteLock(lock, workFunction);
    }

    /**
     * Runs a SyncFolderTask over positions s to to of folder while holding the account's read
     * lock, so several such reads can overlap. The unlock sits in finally, so an exception from
     * execute still frees the lock. The unlocked path at the end runs only when lock is null.
     */
    public final List<SMessage> getMessagesLocked(int s, int to, final SFolder folder) {
        SyncFolderTask task = new SyncFolderTask(this, folder, s, to, 0);
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        if (reentrantReadWriteLock != null) {
            if (DEBUG)
                Logger2.verbose("LOCK", "wait readlock lock:" + reentrantReadWriteLock.hashCode() + " caller=" + MailUtils.buildStackTraceTrail(new Exception()));
            reentrantReadWriteLock.readLock().lock();
            if (DEBUG)
                Logger2.verbose("LOCK", "enter readlock lock:" + reentrantReadWriteLock.hashCode() + " caller=" + MailUtils.buildStackTraceTrail(new Exception()));
            try {
                return (List) task.execute();
            } finally {
                if (DEBUG)
                    Logger2.verbose("LOCK", "leave readlock lock:" + reentrantReadWriteLock.hashCode() + " caller=" + MailUtils.buildStackTraceTrail(new Exception()));
                reentrantReadWriteLock.readLock().unlock();
            }
        }
        return (List) task.execute();
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need no throws clause;
        // the cast is unchecked and the original throwable is thrown unchanged.
        throw (T) thrown;
    }


}
