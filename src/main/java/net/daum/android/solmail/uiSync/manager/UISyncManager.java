/*
 * Loads a folder's message list from the local database for the UI, emits it first, and then can
 * ask the mail sync service to fetch the matching range from the server, streaming progress,
 * download and completion events to a callback. syncFolder is the entry point: it rejects a second
 * concurrent server sync of the same folder through runningSyncs, then builds an Rx Observable
 * that runs one of three workers (sent-notification, combined account, single account) on the
 * account's thread pool, buffers events into 300 ms batches and delivers them on the main thread.
 * The server-sync workers read a per-folder cache (messageCache), turn the local list into a
 * server range, and while the server sync runs, a background UpdateListThread rereads the database
 * so progress events carry a fresh list. On completion the reloaded list is stored back into the
 * cache and the folder key is released from runningSyncs. The class also relays global messages
 * from the mail service to registered CommonSyncListeners.
 */
package net.daum.android.solmail.uiSync.manager;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.daum.DaumSentNotiMessageListCommand;
import net.daum.android.solmail.db.AbstractMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.db.WhereModel;
import net.daum.android.solmail.exception.EmptyHistoryException;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.exception.MoveHistoryException;
import net.daum.android.solmail.exception.RemoveHistoryException;
import net.daum.android.solmail.exception.SpamHistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.SyncError.Code;
import net.daum.android.solmail.uiSync.SyncUIEvent;
import net.daum.android.solmail.uiSync.callback.RxUICallbackToSyncCallback;
import net.daum.android.solmail.uiSync.callback.ServerEventToUICallback;
import net.daum.android.solmail.uiSync.manager.model.FolderSyncModel;
import net.daum.android.solmail.uiSync.manager.util.CombinedSyncBarrier;
import net.daum.android.solmail.util.CompositeSubscription2;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.mf.common.BuildSettings;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Cache access goes through synchronized instance methods, while runningSyncs and listeners use
 * concurrent collections, because workers run on pool threads, UpdateListThreads run on their own
 * threads and callbacks arrive on the main thread.
 */
public class UISyncManager implements OnMessageListener {
    public static final String TAG = "UISyncManager";
    public static final boolean MORE_LOG = true;

    /**
     * A plain HashMap, so every read and write goes through the synchronized cache methods.
     * putCachedMessages replaces an entry as a whole, and getCachedMessages creates an empty entry
     * on a miss.
     */
    HashMap<String, List<SMessage>> messageCache = new HashMap<String, List<SMessage>>(); // keyed by folderKey()

    /**
     * Holds every Rx subscription that syncFolder starts. clear() swaps in a new composite, and
     * isEmpty() counts the current one.
     */
    CompositeSubscription2 subscriptions = new CompositeSubscription2();

    /**
     * Only the presence of a key is checked, by syncFolder. The value is the model that started
     * the sync. Keys are removed by finishFolderSync, by the error and exception paths of the
     * workers, by stopFolderSync and by clearFolderDupCheck.
     */
    ConcurrentHashMap<String, Object> runningSyncs = new ConcurrentHashMap<String, Object>();

    /**
     * Copy-on-write, so the notify loops iterate a snapshot while listeners are added or removed
     * from other threads, without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<CommonSyncListener> listeners = new CopyOnWriteArrayList<CommonSyncListener>();

    /**
     * Resolved once, when the singleton is built. Used for every DAO call made through the
     * instance overload of getMessageList.
     */
    Context appContext = MailApplication.getInstance().getApplicationContext();

    // virtual folders whose list is reloaded without merging
    static HashMap<Class, String> folderNames = null;
    static {
        // Only the keys are read, by UpdateListThread.run through containsKey on the folder's
        // exact runtime class. A subclass of a listed class does not match.
        folderNames = new HashMap<Class, String>();
        folderNames.put(AllFolder.class, "AllFolder");
        folderNames.put(DaumAllFolder.class, "DaumAllFolder");
        folderNames.put(UnreadFolder.class, "UnreadFolder");
        folderNames.put(DaumUnreadFolder.class, "DaumUnreadFolder");
        folderNames.put(AttachFolder.class, "AttachFolder");
        folderNames.put(DaumAttachFolder.class, "DaumAttachFolder");
        folderNames.put(ImportantFolder.class, "ImportantFolder");
        folderNames.put(DaumImportantFolder.class, "DaumImportantFolder");
    }

    public static final int MAX_SYNC_COUNT = 120;

    /**
     * Binds the mail service and registers this instance as its listener, so onMessageReceive
     * starts receiving service messages as soon as the singleton exists.
     */
    private UISyncManager() {
        MailApplication.getInstance().getMailServiceConnector().doBindService();
        MailApplication.getInstance().getMailServiceConnector().addListener(this);
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the instance on the first getInstance call, and class
         * initialization makes that creation happen only once across threads.
         */
        private static volatile UISyncManager instance = new UISyncManager();
    }

    public static UISyncManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Uses exact class comparison for the Important, Attach, Unread and All folders, so only those
     * exact classes are excluded. Any other class, including DaumAllFolder and the other
     * folderNames entries, counts as a target. DaumSentNotiFolder is excluded through instanceof,
     * which also covers its subclasses.
     */
    private static boolean isSyncTarget(SFolder folder) {
        if (folder.getClass() == ImportantFolder.class
                || folder.getClass() == AttachFolder.class
                || folder.getClass() == UnreadFolder.class
                || folder instanceof DaumSentNotiFolder
                || folder.getClass() == AllFolder.class
        ) {
            return false;
        }

        return true;
    }

    /**
     * Account id, folder id, name and folder type joined by dashes. For example, with account 3,
     * folder 12 named Inbox and a type of 1, the key is "3-12-Inbox-1". The same folder id in
     * another account, or under a different name or type, gives a separate key, both in the cache
     * and in runningSyncs.
     */
    private static String folderKey(SFolder folder, Account account) {
        return account.getId() + "-" + folder.getId() + "-" + folder.getName() + "-" + SFolderFactory.getFolderType(folder);
    }

    /**
     * Never returns null, because a miss stores and returns an empty list. With copy set, callers
     * get a new ArrayList they may change without touching the cache. Without it they get the live
     * cached list, which syncFolder only reads for its size.
     */
    private synchronized List<SMessage> getCachedMessages(SFolder folder, Account account, boolean copy) {
        String key = folderKey(folder, account);
        if (!messageCache.containsKey(key)) {
            messageCache.put(key, new ArrayList<SMessage>());
        }

        if (copy) {
            return new ArrayList<SMessage>(messageCache.get(key));
        } else {
            return messageCache.get(key);
        }
    }

    /**
     * The given list object itself becomes the cache entry, so later changes the caller makes to
     * it show up in the cache.
     */
    private synchronized void putCachedMessages(SFolder folder, Account account, List<SMessage> messages) {
        String key = folderKey(folder, account);
        if (messageCache.containsKey(key)) {
            messageCache.remove(key);
        }
        messageCache.put(key, messages);
    }

    /**
     * After this call, the next getCachedMessages returns an empty list, so the next merge or
     * reposition works as if nothing had been loaded.
     */
    public synchronized void clearCache(SFolder folder, Account account) {
        String key = folderKey(folder, account);
        if (messageCache.containsKey(key)) {
            messageCache.remove(key);
        }
    }

    /**
     * Keeps the first startIndex cached rows, then appends the new rows whose id is not in that
     * prefix, up to startIndex + syncCount rows. Example: with 50 cached rows, start 20, count 20
     * and 25 new rows of which 3 repeat prefix ids, 22 rows are candidates but only 20 fit under
     * the cap of 40. The other 2 are logged and dropped.
     */
    private synchronized List<SMessage> mergeMessages(FolderSyncModel model, Account account, List<SMessage> newList) {
        List<SMessage> list = getCachedMessages(model.getSyncFolder(), account, true);
        int size = list.size();

        // The prefix is at most startIndex long. If fewer rows are cached, all of them are kept,
        // and the new rows follow directly after them.
        int listSize = size >= model.getStartIndex() ? model.getStartIndex() : size;
        // A subList of the copy made above, so the ret.add calls below grow that copy and never
        // the cached list.
        List<SMessage> ret = list.subList(0, listSize);

        // With a null newList, only the cached prefix is returned.
        if (newList != null) {
            HashMap<Object, SMessage> listDup = new HashMap<Object, SMessage>();
            Iterator<SMessage> ii = ret.iterator();
            while (ii.hasNext()) {
                SMessage temp = ii.next();
                listDup.put(temp.getId(), temp);
            }

            LogUtils.v(TAG, "remove duplication item [" + model.getSyncFolder().toString() + "]");
            Iterator<SMessage> jj = newList.iterator();
            while (jj.hasNext()) {
                SMessage temp = jj.next();
                if (listDup.containsKey(temp.getId())) {
                    LogUtils.v(TAG, "remove duplication item [" + temp.getDisplaySubject() + "]");
                } else {
                    // The cap counts the kept prefix too, so the result never exceeds startIndex +
                    // syncCount rows.
                    if (ret.size() < model.getStartIndex() + model.getSyncCount()) {
                        ret.add(temp);
                    } else {
                        LogUtils.w(TAG, "size over item [" + LogUtils.getMaskedString(temp.getDisplaySubject()) + "]");
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Loads the thread's related messages and counts those received at or after startedTime. If
     * uiFolder's id is nonzero, a message must also belong to a folder of the same class. For
     * example, 5 related messages with 2 older than startedTime give 3. When nothing matches, it
     * returns 1, so a thread row always stands for at least one server message.
     */
    private int countRelatedMessages(SFolder uiFolder, SMessage msg, long startedTime) {
        int ret = 0;
        List<SMessage> relatedMessages = MessageDAO.getInstance().getRelatedMessages(appContext, msg);

        for (SMessage smsg : relatedMessages) {
            // A uiFolder id of 0 skips the folder-class check, so related messages from any folder
            // are counted.
            if (startedTime <= smsg.getReceivedDate() && (uiFolder.getId() == 0 || uiFolder.getClass().equals(smsg.getFolder().getClass()))) {
                ++ret;
            } else {
                if (BuildSettings.getInstance().isDebug()) {
                    LogUtils.i(TAG, "skip uifolder:"+uiFolder.getDisplayName()+"/"+uiFolder.getId()+" threadMessageFolder:"+smsg.getFolder().getDisplayName()+"/"+smsg.getFolder().getId());
                }
            }
        }

        return ret == 0 ? 1 : ret;
    }

    /**
     * A mutable pair: the server-side start offset and the number of messages to request.
     * computeAccountRanges adds to both fields in place.
     */
    class SyncRange {
        int startIndex;
        int syncCount;
        public SyncRange(int startIndex, int syncCount) {
            this.startIndex = startIndex;
            this.syncCount = syncCount;
        }
    }

    /**
     * Turns UI rows of a combined list into a per-account server range. For each account, rows
     * above startIndex add to startIndex (1 for a plain row, the related count for a thread row),
     * and every row adds its size (1, or the thread count) to syncCount. Example: with start 2 and
     * count 20, rows A plain, B thread of 4 with 3 related, and A thread of 2 give A (1, 3) and B
     * (3, 4). After subtracting and applying the floor, these become A (1, 20) and B (3, 20).
     */
    private HashMap<Long, SyncRange> computeAccountRanges(FolderSyncModel model, List<SMessage> combinedLocalMessages) {
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        HashMap<Long, SyncRange> accountRangeMap = new HashMap<Long, SyncRange>();
        for (Account account : accounts) {
            // Every known account gets an entry, even one with no rows, which ends at (0,
            // syncCount) after the floor. As a result, the barrier in runCombinedFolderSync counts
            // every account.
            accountRangeMap.put(account.getId(), new SyncRange(0, 0));
        }

        int tSyncCount = 0;
        LogUtils.i(TAG, "combined UI Index start:" + model.getStartIndex() + "requestSize:" + model.getSyncCount() + " origin size:" + combinedLocalMessages.size());
        long sSyncDate = 0;
        // The received date of the last row above the page. Thread rows count only related
        // messages at or after it. This assumes the list has at least startIndex rows; otherwise
        // get throws, and the worker's catch reports it through onError.
        if (model.getStartIndex() > 0) {
            sSyncDate = combinedLocalMessages.get(model.getStartIndex() - 1).getReceivedDate();
        }

        for (int i = 0; i < combinedLocalMessages.size(); ++i) {
            // A plain message row stands for exactly one server message, both as an offset and as
            // a count.
            int dbOffsetCount = 1;
            int dbTotalCount = 1;

            if (combinedLocalMessages.get(i) instanceof ThreadMessage) {
                dbTotalCount = ((ThreadMessage) combinedLocalMessages.get(i)).getThreadCount();
                if (i < model.getStartIndex()) {
                    dbOffsetCount = countRelatedMessages(model.getSyncFolder(), combinedLocalMessages.get(i), sSyncDate);
                }
            }

            SyncRange syncRange = accountRangeMap.get(combinedLocalMessages.get(i).getAccountId());
            // Rows whose account id is not among AccountManager's accounts add nothing to any
            // range or to the logged total.
            if (syncRange != null) {
                if (i < model.getStartIndex()) {
                    accountRangeMap.get(combinedLocalMessages.get(i).getAccountId()).startIndex += dbOffsetCount;
                }
                syncRange.syncCount += dbTotalCount;
                tSyncCount += dbTotalCount;

            }
        }

        for (SyncRange range : accountRangeMap.values()) {
            // syncCount becomes the count from the account's start offset onward. It is then
            // floored at the UI page size, so each account requests at least a full page.
            range.syncCount -= range.startIndex;
            if (range.syncCount < model.getSyncCount()) range.syncCount = model.getSyncCount();
            LogUtils.i(TAG, "sync index start:" + range.startIndex + " size:" + range.syncCount + " total:" + tSyncCount);
        }
        return accountRangeMap;
    }

    /**
     * Maps UI positions of a single account's list to a server range. Thread rows above startIndex
     * add their related counts to the offset, and thread rows from startIndex on add their thread
     * counts to the total. A plain row resets the offset to startIndex and clears existThread, so
     * only the last row in the list decides which branch below runs. An empty list takes the plain
     * branch.
     */
    private SyncRange computeSyncRange(Account account, FolderSyncModel model, List<SMessage> combinedLocalMessages) {
        int startIndex = 0;
        int syncCount = 0;
        LogUtils.i(TAG, "UI Index start:" + model.getStartIndex() + "requestSize:" + model.getSyncCount() + " origin size:" + combinedLocalMessages.size());
        int startIndexDiff = 0;
        int existThreadRequestTotalCount = 0;

        long sSyncDate = 0;
        if (model.getStartIndex() > 0) {
            sSyncDate = combinedLocalMessages.get(model.getStartIndex() - 1).getReceivedDate();
        }

        boolean existThread = false;
        for (int i = 0; i < combinedLocalMessages.size(); ++i) {
            if (combinedLocalMessages.get(i) instanceof ThreadMessage) {
                existThread = true;
                if (i < model.getStartIndex()) {
                    startIndexDiff += countRelatedMessages(model.getSyncFolder(), combinedLocalMessages.get(i), sSyncDate);
                } else {
                    existThreadRequestTotalCount += ((ThreadMessage) combinedLocalMessages.get(i)).getThreadCount();
                }
            } else {
                // The reset means that thread rows after the last plain row add their related
                // counts on top of startIndex.
                startIndexDiff = model.getStartIndex();
                existThread = false;
            }
        }

        if (existThread) {
            LogUtils.i(TAG, "existThreadTotalCount:" + existThreadRequestTotalCount + " folder total:" + model.getSyncFolder().getTotalCount());
            startIndex = startIndexDiff;

            // Requests at least the threads' total from the start. If the folder total is smaller
            // than the fixed size (40 when account.isDaum(), else 30), that total is used instead.
            // Example: thread counts of 5 and 4 from the start, a folder total of 100 and a
            // non-isDaum account give max(9, min(100, 30)) = 30.
            syncCount = Math.max(existThreadRequestTotalCount, Math.min(model.getSyncFolder().getTotalCount(), account.isDaum() ? 40 : 30));
            // The server offset never falls below the UI start index. With offset 5 and UI start
            // 2, the offset stays 5. With offset 1 and UI start 2, it becomes 2.
            if (startIndex < model.getStartIndex()) startIndex = model.getStartIndex();
        } else {
            // Plain rows map one to one to server messages, so the UI range is used unchanged.
            startIndex = model.getStartIndex();
            syncCount = model.getSyncCount();
        }

        LogUtils.i(TAG, "original list" + combinedLocalMessages.size());
        LogUtils.i(TAG, "sync start:" + model.getStartIndex() + " ==> start:" + startIndex + " size:" + model.getSyncCount() + " ==> size:" + syncCount);
        return new SyncRange(startIndex, syncCount);

    }

    /**
     * Rejects a null account or folder. Otherwise the folder can sync when IMAP push is both
     * enabled on the account and turned on in its settings, or when the sync interval is nonzero.
     */
    static private boolean canSyncFolder(Account account, SFolder folder) {
        if (folder == null || account == null) {
            return false;
        }

        if ((account.isPushEnabled() && account.getSettings().isUseImapPush()) || account.getSettings().getSyncInterval() != 0) {
            return true;
        }

        LogUtils.i(TAG, "can not syncMessage zero sync interval");
        return false;
    }

    /**
     * Subscriptions added after this call go into the new composite, and isEmpty counts that one.
     */
    public void clear() {
        subscriptions.clear();
        subscriptions = new CompositeSubscription2();
    }

    /**
     * Drops only the duplicate guard. Any running sync continues, but the next syncFolder call for
     * this folder is accepted.
     */
    public void clearFolderDupCheck(Account account, SFolder folder) {
        if (account != null && folder != null) {
            runningSyncs.remove(folderKey(folder, account));
        }
    }

    /**
     * Unlike clearFolderDupCheck, this also cancels the matching queued or running requests in
     * MailSyncHandler through isFolderSyncOf.
     */
    public void stopFolderSync(Account account, SFolder folder) {
        if (account != null && folder != null) {
            runningSyncs.remove(folderKey(folder, account));

            LogUtils.v(TAG, "stopFolderSync account:" + account.getId() + " folder:" + folder.getDisplayName());
            MailSyncHandler.getInstance().cancelSync(param -> isFolderSyncOf(account, folder, param));
        }
    }

    // matches a running folder sync (sync type 2) of the given account and folder
    private static boolean isFolderSyncOf(Account account, SFolder folder, MailSyncHandler.OldSyncSubscriptionType param) {
        // All four fields must match. The folder type is compared through SFolderFactory, so
        // folders of different types that share an id are not cancelled together.
        boolean matchesAccount = param.param.getModel().getAccountId() == account.getId();
        boolean matchesSyncType = param.param.getModel().getSyncType() == 2;
        boolean matchesFolder = param.param.getModel().getFolderId() == folder.getId();
        boolean matchesFolderType = param.param.getModel().getFolderType() == SFolderFactory.getFolderType(folder);

        return matchesSyncType && matchesFolder && matchesFolderType && matchesAccount;
    }

    /**
     * Emits the local list as EVENT_LOCAL before any server work, then returns the window model
     * with that list for range computation and the final reload. It may change copiedModel's start
     * index, and later steps read that changed value.
     */
    private SyncResult syncLocalMessages(Subscriber subscriber, FolderSyncModel copiedModel, Account account) {

        // prepare offline local data
        List<SMessage> ret = getCachedMessages(copiedModel.getSyncFolder(), account, true);

        // When the cache holds no rows at or past the start index, repositionStartIndex receives
        // the start minus the cache size. For example, start 40 with 25 cached rows passes 15.
        if (ret.size() <= copiedModel.getStartIndex()) {
            copiedModel.repositionStartIndex(copiedModel.getStartIndex() - ret.size());
        }
        
        // A window from 0 covering everything up to the end of the requested page. For example,
        // start 20 with count 20 gives 0 and 40.
        FolderSyncModel newModel = new FolderSyncModel(copiedModel, 0, copiedModel.getStartIndex() + copiedModel.getSyncCount());

        List<SMessage> filteredMessages = null;
        // Thread view reads the whole window straight from the database. The flat view loads only
        // the page and merges it after the cached prefix.
        if (copiedModel.getSyncFolder().isThreadView()) {
            filteredMessages = getMessageList(newModel, account);
        } else {
            List<SMessage> messages = getMessageList(copiedModel, account);
            filteredMessages = mergeMessages(copiedModel, account, messages);
        }

        // publish local event
        subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_LOCAL, filteredMessages, null));
        return new SyncResult(newModel, filteredMessages);
    }

    /**
     * The key is released before onCompleted, so by the time completion reaches the callback, a
     * new sync of this folder is accepted.
     */
    private void finishFolderSync(Subscriber subscriber, FolderSyncModel model, Account account) {
        runningSyncs.remove(folderKey(model.getSyncFolder(), account));
        subscriber.onCompleted();
    }

    /**
     * Runs on the account's pool thread once the Observable is subscribed. The local list is
     * emitted first, and a server request only follows when the folder is a sync target with
     * server sync enabled.
     */
    private void runFolderSync(final FolderSyncModel copiedModel, final Account account, final Subscriber subscriber) {
        String threadName = "UI sync folder :" + copiedModel.getSyncFolder().getDisplayName() + " a:" + LogUtils.getMaskedEmail(account.getDisplayName());
        // Renames the pool thread for logging. The thread keeps this name after the method
        // returns.
        Thread.currentThread().setName(threadName);
        LogUtils.i(TAG, "[UISync] getSyncFolderObservable (folder:" + LogUtils.getMaskedEmail(account.getDisplayName()) + " " + copiedModel.getSyncFolder().getDisplayName() + " serverSync:" + copiedModel.isEnableServerSync() + " InitSync:" + copiedModel.isInitSync() + ") == ");

        try {
            // let's get local cache data if exist
            final SyncResult localResult = syncLocalMessages(subscriber, copiedModel, account);

            // For folders that are not sync targets, or when server sync is off, the local list is
            // reported as the final result.
            if (!isSyncTarget(copiedModel.getSyncFolder()) || !copiedModel.isEnableServerSync()) {
                LogUtils.i(TAG, "[UISync] == finish by not syncable == ");
                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_DONE, localResult.messages, null));
                finishFolderSync(subscriber, copiedModel, account);
                return;
            }

            // Only the initial sync is refused when neither push nor a sync interval is set. Later
            // syncs of the same folder go on to the server.
            if (copiedModel.isInitSync() && !canSyncFolder(account, copiedModel.getSyncFolder())) {
                LogUtils.i(TAG, "[UISync] == finish by not syncable at first sync == ");
                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_ERROR, new SyncError(Code.SYNC_AUTH_ZERO_INTERVAL, null)));
                finishFolderSync(subscriber, copiedModel, account);
                return;
            }

            SyncRange range = computeSyncRange(account, copiedModel, localResult.messages);

            // The constructor loads the current list on this worker thread before start, so
            // getLatestMessages already has rows when the first progress event arrives.
            final UpdateListThread updateListThread = new UpdateListThread(account, copiedModel);
            updateListThread.start();

            // Widens the request backward by 3 when the start is past 3. For example, start 10
            // with count 30 requests from 7 with count 33. Start 3 is unchanged, so the request
            // start never goes below 0.
            int overlap = getRetryOverlap(range.startIndex);
            MailSyncHandler.getInstance().requestFolderSync(account.getId(), copiedModel.getSyncFolder(), range.startIndex - overlap, range.syncCount + overlap,
                    new ServerEventToUICallback(copiedModel.getSyncFolder(), account.getId(), subscriber) {
                        @Override
                        public final void onProgress(Object data) {
                            // requestUpdate only sets a flag. This event carries the list from the
                            // last completed refresh, so it can lag one refresh behind the
                            // database.
                            updateListThread.requestUpdate();
                            SyncUIEvent event = new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_PROGRESS, updateListThread.getLatestMessages(), data);
                            subscriber.onNext(event);
                        }

                        @Override
                        public final void onDownload(int downloaded, int total, Object data) {
                            updateListThread.requestUpdate();

                            SyncUIEvent event = new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_DOWNLOAD, updateListThread.getLatestMessages(), data, downloaded, total);
                            subscriber.onNext(event);
                        }

                        @Override
                        public final void onSyncDone(Object data) {
                            // Reloads the full window from 0, not just the page, and caches it as
                            // the folder list. The next page's merge then has the whole prefix to
                            // keep and deduplicate against.
                            List<SMessage> list = UISyncManager.this.getMessageList(localResult.model, account);
                            putCachedMessages(copiedModel.getSyncFolder(), account, list);
                            LogUtils.i(TAG, "[UISync] == finish by sync done == ");
                            // Stops the refresh thread before the final event, so no later refresh
                            // runs for this sync.
                            updateListThread.stopUpdate();
                            subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_DONE, list, data));
                            finishFolderSync(subscriber, copiedModel, account);
                        }

                        @Override
                        public final void onError(SyncError error) {
                            runningSyncs.remove(folderKey(copiedModel.getSyncFolder(), account));
                            updateListThread.stopUpdate();
                            LogUtils.i(TAG, "[UISync] == finish by sync error == " + error.toString() + " model:" + String.valueOf(copiedModel));
                            subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_ERROR, error));
                            finishFolderSync(subscriber, copiedModel, account);
                        }

                        @Override
                        public final void onEtc(Object data) {
                            // Emits a no-op event with no list, so the UI keeps its current rows.
                            subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_NOP, null, null));
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception from the local load or the range computation ends the stream with
            // onError instead of onCompleted. The key is released first, so a retry is not refused
            // as a duplicate.
            runningSyncs.remove(folderKey(copiedModel.getSyncFolder(), account));
            LogUtils.i(TAG, "[UISync] == finish by exception == " + e.getMessage());
            LogUtils.makeCrashReport(TAG, "UI Sync Folder Error ", e);
            subscriber.onError(e);
        }
    }

    /**
     * A polling thread that reloads the list at most once per request. It checks the flag every
     * 200 ms, so several requestUpdate calls between two polls lead to a single database read.
     */
    class UpdateListThread extends Thread {
        AtomicBoolean updateRequested = new AtomicBoolean(false);
        AtomicBoolean stopped = new AtomicBoolean(false);
        Account account;
        FolderSyncModel model;
        /**
         * The 0 to startIndex + syncCount window, used for thread view and for folderNames
         * classes, which are reloaded whole instead of merged.
         */
        FolderSyncModel windowModel;

        /**
         * A copy-on-write list whose refresh (clear then addAll) and read both hold this thread's
         * monitor, so getLatestMessages never sees it half-filled.
         */
        CopyOnWriteArrayList<SMessage> latestMessages = new CopyOnWriteArrayList<SMessage>();

        public UpdateListThread(Account account, FolderSyncModel copiedModel) {
            super("update list thread");
            this.account = account;
            this.model = copiedModel;

            windowModel = new FolderSyncModel(copiedModel, 0, copiedModel.getStartIndex() + copiedModel.getSyncCount());

            if (copiedModel.getSyncFolder().isThreadView()) {
                latestMessages.addAll(getMessageList(windowModel, account));
            } else {
                List<SMessage> msp = getMessageList(copiedModel, account);
                latestMessages.addAll(mergeMessages(copiedModel, account, msp));
            }
        }

        @Override
        public void run() {
            while (!stopped.get()) {
                // getAndSet consumes the request atomically, so a flag set during a reload
                // triggers exactly one more reload.
                if (updateRequested.getAndSet(false)) {
                    List<SMessage> messages;

                    if (model.getSyncFolder().isThreadView()) {
                        messages = getMessageList(windowModel, account);
                    } else if (folderNames.containsKey(model.getSyncFolder().getClass())) {
                        messages = getMessageList(windowModel, account);
                    } else {
                        List<SMessage> msp = getMessageList(model, account);
                        messages = mergeMessages(model, account, msp);
                    }

                    synchronized (this) {
                        latestMessages.clear();
                        latestMessages.addAll(messages);
                    }
                } else {
                    // The interrupt from stopUpdate ends this sleep early, and the loop then sees
                    // stopped and exits. A reload already in progress still finishes and publishes
                    // first.
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
            LogUtils.i(TAG, "UpdateListThread Exit");
        }

        public final void requestUpdate() {
            updateRequested.set(true);
        }

        /**
         * Clears any pending request before setting stopped, so no new reload starts once the loop
         * checks the flag.
         */
        public final void stopUpdate() {
            updateRequested.set(false);
            stopped.set(true);
            interrupt();
        }

        /**
         * Returns a copy of the list, which is cleared and refilled on each refresh.
         */
        public final synchronized List<SMessage> getLatestMessages() {
            return new ArrayList<SMessage>(latestMessages);
        }

    }

    /**
     * Keeps the window model and the list emitted as EVENT_LOCAL, so callbacks firing after the
     * worker returns can reload the same window.
     */
    class SyncResult {
        FolderSyncModel model;
        List<SMessage> messages;

        public SyncResult(FolderSyncModel model, List<SMessage> messages) {
            this.model = model;
            this.messages = messages;
        }
    }

    /**
     * Splits one combined-folder sync into one server request per account. A barrier with one slot
     * per account runs onCombinedBarrierDone, which reloads, caches and completes the stream. Each
     * account ends its slot exactly once: through its onSyncDone or onError, or through the skip
     * loop at the end for accounts that cannot sync.
     */
    private void runCombinedFolderSync(final FolderSyncModel copiedModel, final Account account, final Subscriber subscriber) {
        String threadName = "UI sync folder :" + copiedModel.getSyncFolder().getDisplayName() + " a:" + LogUtils.getMaskedEmail(account.getDisplayName());
        Thread.currentThread().setName(threadName);

        LogUtils.i(TAG, "[UISync] getCombinedSyncFolderObservable" + copiedModel.isEnableServerSync());

        try {
             final SyncResult localResult = syncLocalMessages(subscriber, copiedModel, account);

            if (!isSyncTarget(copiedModel.getSyncFolder()) || !copiedModel.isEnableServerSync()) {
                LogUtils.i(TAG, "[UISync] == finish by not syncable == ");
                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_DONE, localResult.messages, null));
                finishFolderSync(subscriber, copiedModel, account);
                return;
            }

            // get count per account
            HashMap<Long, SyncRange> accountIndexMap = computeAccountRanges(copiedModel, localResult.messages);

            LogUtils.i(TAG, "combined local start:" + copiedModel.getStartIndex() + " size:" + copiedModel.getSyncCount());
            UISyncManager manager = this;
            // Sized to every account in the range map, because computeAccountRanges creates an
            // entry for each known account.
            CombinedSyncBarrier barrier = new CombinedSyncBarrier(accountIndexMap.size(), () -> {
                manager.onCombinedBarrierDone(localResult, account, copiedModel, subscriber);
            });

            int unsyncableCount = 0;
            for (Map.Entry<Long, SyncRange> entry : accountIndexMap.entrySet()) {
                final long accountId = entry.getKey();
                // Finds the folder of the same type as the combined folder in this account. It can
                // be null, and canSyncFolder then rejects it.
                SFolder folder = FolderDAO.getInstance().getFolder(appContext, accountId, SFolderFactory.getFolderClass(SFolderFactory.getFolderType(copiedModel.getSyncFolder())));
                Account targetAccount = AccountManager.getInstance().getAccount(accountId);
                // A skipped account still holds a barrier slot. The loop after this one ends those
                // slots.
                if (!canSyncFolder(targetAccount, folder)) {
                    LogUtils.i(TAG, "[UISync] == " +  accountId + " finish by not syncable == " + ((folder != null) ? folder.getDisplayName() : "NULL"));
                    unsyncableCount++;
                    continue;
                }


                LogUtils.i(TAG, "[UISync] == request each sync account:" + accountId
                        + "folderType:" + SFolderFactory.getFolderType(copiedModel.getSyncFolder())
                        + " FolderName:" + folder.getName()
                        + " start:" + entry.getValue().startIndex + " size:" + entry.getValue().syncCount
                );

                int overlap = getRetryOverlap(entry.getValue().startIndex);
                // Each account gets its own refresh thread, but every one rereads the combined
                // list with the combined account and model. As a result, each progress event shows
                // rows from all accounts.
                final UpdateListThread updateListThread = new UpdateListThread(account, copiedModel);
                updateListThread.start();

                // run sync
                MailSyncHandler.getInstance().requestFolderSync(accountId, folder, entry.getValue().startIndex - overlap, entry.getValue().syncCount + overlap,
                        new ServerEventToUICallback(folder, accountId, subscriber) {
                            @Override
                            public final void onProgress(Object data) {
                                updateListThread.requestUpdate();
                                SyncUIEvent event = new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_PROGRESS, updateListThread.getLatestMessages(), data);
                                subscriber.onNext(event);
                            }

                            @Override
                            public final void onDownload(int downloaded, int total, Object data) {
                                updateListThread.requestUpdate();
                                SyncUIEvent event = new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_DOWNLOAD, updateListThread.getLatestMessages(), data, downloaded, total);
                                subscriber.onNext(event);
                            }

                            @Override
                            public final void onSyncDone(Object data) {
                                LogUtils.i(TAG, "[UISync] == " + accountId + " finish by sync done == ");
                                updateListThread.stopUpdate();
                                // No event is emitted per account. The single EVENT_SYNC_DONE
                                // comes from onCombinedBarrierDone.
                                barrier.setEnd();
                            }

                            @Override
                            public final void onError(SyncError error) {
                                LogUtils.i(TAG, "[UISync] == " + accountId + " finish by sync errpr == " + error.toString());
                                updateListThread.stopUpdate();
                                // One account's error is forwarded, but the stream stays open and
                                // the other accounts keep syncing. Its barrier slot still ends.
                                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_ERROR, error));
                                barrier.setEnd();
                            }

                            @Override
                            public final void onEtc(Object data) {
                                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_NOP, null, null));
                            }
                        }
                );
            }

            // When every account was skipped, no request was made and no slot can end, so the
            // stream is finished here with the zero-interval error.
            if (unsyncableCount == accountIndexMap.size()) {
                subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_ERROR, new SyncError(Code.SYNC_AUTH_ZERO_INTERVAL, null)));
                finishFolderSync(subscriber, copiedModel, account);
            } else {
                for (int i = 0; i < unsyncableCount; i++) {
                    LogUtils.i(TAG, "[UISync] == setEnd barrier as missed == " + unsyncableCount);
                    barrier.setEnd();
                }
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "[UISync] == finish by exception == ");
            LogUtils.makeCrashReport(TAG, "UI Sync Combined Folder Error ", e);
            runningSyncs.remove(folderKey(copiedModel.getSyncFolder(), account));

            subscriber.onError(e);
        }
    }

    /**
     * Reloads the window for the combined account, replaces the cache with it and emits it as
     * EVENT_SYNC_DONE. The folder key is released through finishFolderSync.
     */
    private void onCombinedBarrierDone(SyncResult localResult, Account account, FolderSyncModel model, Subscriber subscriber) {
        LogUtils.i(TAG, "[UISync] == finish by sync done (barrier done) == ");
        List<SMessage> combinedMessages = getMessageList(localResult.model, account);
        putCachedMessages(model.getSyncFolder(), account, combinedMessages);
        subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_DONE, combinedMessages, null));
        finishFolderSync(subscriber, model, account);
    }

    /**
     * Loads the sent-notification list through getMessageList, which blocks on a command for up to
     * 10 seconds. No MailSyncHandler request is made. Start 0 builds a fresh list. A later page is
     * appended to the cached list, whose rows are all cast to DaumSentNotiMessage; any other row
     * throws, and the catch reports the error. The finally block releases the key and calls
     * onCompleted on both the success path and the exception path.
     */
    private void runDaumSentNotiSync(final FolderSyncModel copiedModel, final Account account, final Subscriber subscriber) {
        String threadName = "UI sync sentnoti :" + copiedModel.getSyncFolder().getDisplayName() + " a:" + LogUtils.getMaskedEmail(account.getDisplayName());
        Thread.currentThread().setName(threadName);

        LogUtils.i(TAG, "[UISync] getDaumSentNotiSyncObservable ");

        try {
            List<SMessage> messages = null;
            // The first page replaces the cache, so a reload from the top drops earlier pages. A
            // null result leaves an empty list.
            if (copiedModel.getStartIndex() == 0) {
                messages = new ArrayList<>();
                List<SMessage> localCache = getMessageList(copiedModel, account);

                if (localCache != null) {
                    messages.addAll(localCache);
                }
            } else {
                messages = getCachedMessages(copiedModel.getSyncFolder(), account, true);
                // Counts the distinct msgIds among the cached rows. Repeated rows are only logged
                // and stay in the list.
                HashMap<Object, DaumSentNotiMessage> dupList = new HashMap<Object, DaumSentNotiMessage>();
                Iterator<SMessage> ii = messages.iterator();
                while (ii.hasNext()) {
                    DaumSentNotiMessage message = (DaumSentNotiMessage) ii.next();
                    if (!dupList.containsKey(message.getMsgId())) {
                        LogUtils.i(TAG, "[UISync] msgId:" + LogUtils.getMaskedString(message.getSubject()) + " sender:" + LogUtils.getMaskedEmail(message.getTo()));
                        dupList.put(message.getMsgId(), message);
                    } else {
                        LogUtils.i(TAG, "[UISync] dup msgId:" + LogUtils.getMaskedString(message.getSubject()) + " sender:" + LogUtils.getMaskedEmail(message.getTo()));
                    }
                }

                // The distinct count is passed to addStartIndex before the next page is fetched.
                // For example, 30 cached rows with 28 distinct msgIds pass 28.
                copiedModel.addStartIndex(dupList.size());

                List<SMessage> nextPage = getMessageList(copiedModel, account);
                if (nextPage != null) {
                    messages.addAll(nextPage);
                }
            }

            // The list is a fresh copy from getCachedMessages, so storing it does not alias an
            // older cache entry.
            putCachedMessages(copiedModel.getSyncFolder(), account, messages);

            // The same list goes out as both EVENT_LOCAL and EVENT_SYNC_DONE, because this path
            // has no separate server phase.
            subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_LOCAL, messages, null));
            subscriber.onNext(new SyncUIEvent(SyncUIEvent.SyncSubscribeEventType.EVENT_SYNC_DONE, messages, null));
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "[UISync] UI Sync DaumSentNoti Error ", e);
            runningSyncs.remove(folderKey(copiedModel.getSyncFolder(), account));
            subscriber.onError(e);
        } finally {
            runningSyncs.remove(folderKey(copiedModel.getSyncFolder(), account));
            subscriber.onCompleted();
        }
    }

    /**
     * Entry point for a sync request. The duplicate guard applies only to sync targets and
     * sent-notification folders with server sync enabled. Local-only loads are never refused and
     * never registered in runningSyncs.
     */
    public void syncFolder(final FolderSyncModel model, final Account account, SyncCallback callback) {
        // Reading the size through getCachedMessages also creates an empty cache entry for a
        // folder not seen before.
        LogUtils.i(TAG, "[UISync] syncFolder start:" + model.getStartIndex() + " size:" + model.getSyncCount() + " prevListSize:" + getCachedMessages(model.getSyncFolder(), account, false).size() + " model:" + model
        );
        if (AbstractSyncManager.SYNC_DEBUG_LOG && model.isEnableServerSync()) LogUtils.v("[UISync] syncFolder callStack " + Log.getStackTraceString(new Exception()));

        if ((isSyncTarget(model.getSyncFolder()) || model.getSyncFolder() instanceof DaumSentNotiFolder) && model.isEnableServerSync()) {
            if (runningSyncs.containsKey(folderKey(model.getSyncFolder(), account))) {
                if (callback != null) {
                    // A rejected duplicate is reported 100 ms later on the application handler
                    // instead of inside this call. Without a callback, it is only logged.
                    MailApplication.getInstance().getApplicationHandler().postDelayed(() -> reportDuplicateSync(callback), 100);
                }

                LogUtils.i(TAG, "[UISync] == finish by already running ==");
                return;
            }

            runningSyncs.put(folderKey(model.getSyncFolder(), account), model);
        }

        RxUICallbackToSyncCallback rxSub = new RxUICallbackToSyncCallback(model, account, subscriptions, callback);

        final Observable<SyncUIEvent> observable;
        // Branch order matters: a DaumSentNotiFolder takes the first path only when
        // account.isDaum(). Otherwise it falls through to the combined or single-account worker.
        if (account.isDaum() && model.getSyncFolder() instanceof DaumSentNotiFolder) {
            UISyncManager manager = this;
            observable = Observable.create((subscriber) -> manager.runDaumSentNotiSync(model, account, subscriber));
        } else if (account.isCombined()) {
            UISyncManager manager = this;
            observable = Observable.create((subscriber) -> manager.runCombinedFolderSync(model, account, subscriber));
        } else {
            UISyncManager manager = this;
            observable = Observable.create((subscriber) -> manager.runFolderSync(model, account, subscriber));
        }

        if (observable != null) {
            // The worker runs on the account's pool. Events are grouped into 300 ms lists, so
            // rxSub receives batches, and delivery happens on the Android main thread.
            Subscription subscription =  observable
                    .subscribeOn(Schedulers.from(MailThreadPool.getPoolByAccount(account)))
                    .buffer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rxSub);
            // rxSub gets its own subscription, and the composite gets it too, so clear() and
            // isEmpty() include this sync.
            rxSub.setSubscription(subscription);
            subscriptions.add(subscription);
        }
    }

    private static void reportDuplicateSync(SyncCallback callback) {
        callback.onSyncError(new SyncError(Code.SYNC_DUPLICATION, null));
    }

    /**
     * 3 only when startIndex is above 3, so subtracting the overlap from a start offset never goes
     * below 0.
     */
    private static int getRetryOverlap(int startIndex) {
        return startIndex > 3 ? 3 : 0;
    }

    public List<SMessage> getMessageList(FolderSyncModel model, Account account) {
        return getMessageList(appContext, model, account);
    }

    /**
     * Returns null for a null model, for a null folder, and when the sent-notification command
     * fails, times out or is interrupted. The thread-view flag picks the DAO. Combined non-special
     * folders are checked before the virtual-folder classes, so a combined folder never reaches
     * those branches. A filter of 0 picks the unfiltered query.
     */
    public static List<SMessage> getMessageList(Context context, FolderSyncModel model, Account account) {
        List<SMessage> list = null;
        if (model == null) {
            return null;
        }
        SFolder syncFolder = model.getSyncFolder();

        if (syncFolder != null) {
            AbstractMessageDAO dao = syncFolder.isThreadView() ? ThreadMessageDAO.getInstance() : MessageDAO.getInstance();
            if (syncFolder.isCombined() && !syncFolder.isSpecial()) {
                if (syncFolder instanceof SentFolder) {
                    list = dao.getCombinedSentMessages(context, syncFolder, model.getStartIndex(), model.getSyncCount());
                } else if (model.getFilter() == 0) {
                    list = dao.getMessages(context, syncFolder, model.getStartIndex(), model.getSyncCount());
                } else {
                    list = dao.getFilteredMessages(context, syncFolder, model.getStartIndex(), model.getSyncCount(), (int) model.getFilter());
                }
            } else if (syncFolder instanceof AllFolder || syncFolder instanceof DaumAllFolder) {
                // The All folder is the only branch that takes the account id from the account
                // argument. The Unread, Important, Attach and regular branches take it from the
                // folder.
                list = dao.getMessagesByType(context, account.getId(), getAllFolderType(), model.getStartIndex(), model.getSyncCount(), (int) model.getFilter());
            } else if (syncFolder instanceof UnreadFolder || syncFolder instanceof DaumUnreadFolder) {
                list = dao.getUnreadMessages(context, model.getSyncFolder().getAccountId(), model.getStartIndex(), model.getSyncCount());
            } else if (syncFolder instanceof ImportantFolder || syncFolder instanceof DaumImportantFolder) {
                list = dao.getImportantMessages(context, model.getSyncFolder().getAccountId(), model.getStartIndex(), model.getSyncCount());
            } else if (syncFolder instanceof AttachFolder || syncFolder instanceof DaumAttachFolder) {
                list = dao.getAttachMessages(context, model.getSyncFolder().getAccountId(), model.getStartIndex(), model.getSyncCount());
            } else if (syncFolder instanceof DaumSentNotiFolder) {
                // Runs on the shared pool, not the per-account pool, and blocks the calling thread
                // for up to 10 seconds.
                Future<?> future = MailThreadPool.getPool().submit(new DaumSentNotiMessageListCommand(context, account, model.getStartIndex(), model.getSyncCount()));
                try {
                    list = (List<SMessage>) future.get(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    LogUtils.exception(e);
                } catch (TimeoutException e) {
                    LogUtils.exception(e);
                }
            } else {
                if (model.getFilter() == 0) {
                    list = dao.getMessages(context, model.getSyncFolder().getAccountId(), model.getSyncFolder().getId(), model.getStartIndex(), model.getSyncCount());
                } else {
                    list = dao.getFilteredMessages(context, syncFolder, model.getStartIndex(), model.getSyncCount(), (int) model.getFilter());
                }
            }
        }
        return list;
    }

    /**
     * onSyncError is also called directly, on the application handler, when syncFolder refuses a
     * duplicate sync.
     */
    public interface SyncCallback {
        public void onQueryDone(List<SMessage> messages, Object data);
        public void onSyncProgress(List<SMessage> messages, Object data);
        public void onSyncDone(List<SMessage> messages, Object data);
        public void onSyncError(SyncError error);
    }

    /**
     * Forwards each call only while the fragment is attached, not being removed, has an activity,
     * and a delegate is set. Otherwise the call is dropped and only logged, so a screen closed
     * mid-sync does not receive late results.
     */
    public static class FragmentSyncCallback implements SyncCallback {
        Fragment fragment;
        SyncCallback delegate;
        
        public FragmentSyncCallback(Fragment fragment, SyncCallback callback) {
            this.fragment = fragment;
            this.delegate = callback;
        }
        
        protected boolean isFragmentAvailable() {
            if ( fragment != null && !fragment.isDetached()
                    && !fragment.isRemoving()
                    && fragment.getActivity() != null 
                    && delegate != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onQueryDone(List<SMessage> messages, Object data) {
            if (isFragmentAvailable()) {
                delegate.onQueryDone(messages, data);
            } else {
                LogUtils.e(TAG, "onQueryDone fragment unavailable ");
            }
        }

        @Override
        public void onSyncProgress(List<SMessage> messages, Object data) {
            if (isFragmentAvailable()) {
                delegate.onSyncProgress(messages, data);
            } else {
                LogUtils.e(TAG, "onSyncProgress fragment unavailable ");
            }
        }

        @Override
        public void onSyncDone(List<SMessage> messages, Object data) {
            if (isFragmentAvailable()) {
                delegate.onSyncDone(messages, data);
            } else {
                LogUtils.e(TAG, "onSyncDone fragment unavailable ");
            }
        }

        @Override
        public void onSyncError(SyncError error) {
            if (isFragmentAvailable()) {
                delegate.onSyncError(error);
            } else {
                LogUtils.e(TAG, "onSyncError fragment unavailable ");
            }
        }
    }

    /**
     * Builds a new list on each call, mapping each class from WhereModel to its SFolderFactory
     * type. It feeds both the All folder message query and the count query.
     */
    public static List<Integer> getAllFolderType() {
        List<Integer> typeList = new ArrayList<Integer>();
        for (Class clazz : WhereModel.getAllFolderTypeClass()) {
            typeList.add(SFolderFactory.getFolderType(clazz));
        }
        return typeList;
    }

    /**
     * Uses exact class matches. The isDaum-style folder classes prefer the total stored in account
     * settings and fall back to a database count when that total is 0. DaumSentNotiFolder returns
     * the stored total without a fallback. Any other class returns the folder's own total.
     */
    public static int getVirtualFolderTotalCount(Context context, Account account, SFolder folder) {
        if (folder.getClass() == UnreadFolder.class) {
            return MessageDAO.getInstance().getUnreadMessageCount(context, account);
        } else if (folder.getClass() == DaumUnreadFolder.class) {
            int count = account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
            if (count == 0) {
                count = MessageDAO.getInstance().getUnreadMessageCount(context, account);
            }

            return count;
        } else if (folder.getClass() == AllFolder.class) {
            return MessageDAO.getInstance().getMessageCountByType(context, account.getId(), UISyncManager.getAllFolderType(), false);
        } else if (folder.getClass() == DaumAllFolder.class) {
            int count = account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
            if (count == 0) {
                count = MessageDAO.getInstance().getMessageCountByType(context, account.getId(), UISyncManager.getAllFolderType(), false);
            }

            return count;
        } else if (folder.getClass() == AttachFolder.class) {
            return MessageDAO.getInstance().getAttachMessageCount(context, account);
        } else if (folder.getClass() == DaumAttachFolder.class) {
            int count = account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
            if (count == 0) {
                count = MessageDAO.getInstance().getAttachMessageCount(context, account);
            }

            return count;
        } else if (folder.getClass() == ImportantFolder.class) {
            return MessageDAO.getInstance().getImportantMessageCount(context, account);
        } else if (folder.getClass() == DaumImportantFolder.class) {
            int count = account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
            if (count == 0) {
                count = MessageDAO.getInstance().getImportantMessageCount(context, account);
            }

            return count;
        } else if (folder.getClass() == DaumSentNotiFolder.class) {
            return account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
        }

        return folder.getTotalCount();
    }

    /**
     * Removing first means a listener registered twice is held once and moves to the end of the
     * notification order.
     */
    public void addCommonSyncListener(CommonSyncListener listener) {
        LogUtils.v(TAG, "addCommonSyncListener " + listener);
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeCommonSyncListener(CommonSyncListener listener) {
        LogUtils.v(TAG, "removeCommonSyncListener " + listener);
        listeners.remove(listener);
    }

    /**
     * An exception thrown by one listener is logged and does not keep the remaining listeners from
     * being called. Every notify method below follows this pattern.
     */
    private void notifyMessageUpdated() {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onMessageUpdated();
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    private void notifyFolderUpdated(SyncModel folder) {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onFolderUpdated(folder);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    private void notifyAuthFailed(Code code, SyncModel model) {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onAuthFailed(code, model);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    private void notifyMaintenanceError(SyncModel model) {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onMaintenanceError(model);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    /**
     * Public, unlike the other notify methods, so callers outside this class can raise a history
     * failure directly.
     */
    public void notifyHistoryFail(SyncModel model) {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onHistoryFail(model);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    private void notifyEtc(int what) {
        Iterator<CommonSyncListener> i = listeners.iterator();
        while (i.hasNext()) {
            CommonSyncListener listener = i.next();
            try {
                listener.onEtc(what);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
    }

    @Override
    public void onMessageReceive(Message msg) {
        LogUtils.d(TAG, "[eventGlobalEvent:" + AppMessage.getMessageKey(msg.what));
        switch (msg.what) {
            case 527:
                this.notifyMessageUpdated();
                break;
            case 221:
                this.notifyFolderUpdated(SyncModel.getInstance(msg.getData()));
                break;
            case 525:
            case 700:
                notifyEtc(msg.what);
                break;
            case 515:
                if (msg.obj != null && msg.obj instanceof SyncError) {
                    SyncError error = (SyncError)msg.obj;

                    switch (error.code) {
                        case SYNC_AUTH_ERROR_RESTRICED:
                        case SYNC_AUTH_ERROR:
                            notifyAuthFailed(error.code, SyncModel.getInstance(msg.getData()));
                            break;

                        case SYNC_SERVER_MAINTENANCE_ERROR:
                            notifyMaintenanceError(SyncModel.getInstance(msg.getData()));
                            break;

                        case SYNC_HISTORY_FAIL_ERROR:
                            if (error.exception instanceof HistoryException) {
                                // The bundle is rewritten only when error.data is a Long and the
                                // message has a data bundle. Otherwise the SyncModel is built from
                                // the bundle as received.
                                if (error.data instanceof Long && msg.getData() != null) {
                                    msg.getData().putInt("syncType", 100);
                                    msg.getData().putLong("folderId", (Long)error.data);

                                    if (error.exception instanceof HistoryException) {
                                        // sync type of the failed history operation
                                        msg.getData().putInt("syncType",
                                                (error.exception instanceof MoveHistoryException) ? 1
                                                : (error.exception instanceof RemoveHistoryException) ? 2
                                                        : (error.exception instanceof SpamHistoryException) ? 8
                                                                : (error.exception instanceof EmptyHistoryException) ? 7 : -1);
                                    }
                                }
                            }

                            // Runs for every history-fail error, including ones whose exception is
                            // not a HistoryException, with the bundle unchanged in that case.
                            this.notifyHistoryFail(SyncModel.getInstance(msg.getData()));
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the field into a local first, so a concurrent clear() swapping the composite cannot
     * change which one is counted. Any exception from getCount counts as empty.
     */
    public boolean isEmpty() {
        try {
            CompositeSubscription2 sub = subscriptions;
            return sub.getCount() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Called from onMessageReceive on whichever thread delivers the service message, and through
     * notifyHistoryFail, which other classes can call directly. Implementations must not assume
     * the main thread.
     */
    public static interface CommonSyncListener {
        public void onMessageUpdated();

        public void onFolderUpdated(SyncModel model);

        public void onAuthFailed(Code code, SyncModel model);

        public void onMaintenanceError(SyncModel model);

        public void onHistoryFail(SyncModel model);

        public void onEtc(int what);
    }
}
