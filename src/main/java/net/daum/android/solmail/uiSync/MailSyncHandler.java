/*
 * Turns mail sync requests into messages for a handler on its own background thread, which starts
 * one Rx observable per request and keeps its subscription under the request's key. Each request
 * method packs a SyncModel bundle, a listener and an optional service into a SyncHandlerParam and
 * posts it with a type code. SyncDispatcher.handleMessage picks the observable class from that
 * code. startObservable then settles any clash with an earlier subscription on the same key before
 * subscribing on the account's thread pool. Results reach listeners on the main thread, either
 * batched through RxCallbackToUIEvent or posted one at a time by sendResult, and the cancel
 * methods notify and remove matching entries of the shared subscription map.
 */
package net.daum.android.solmail.uiSync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.service.IMailService;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.Observable.AllSyncObservable;
import net.daum.android.solmail.uiSync.Observable.DaumPushSyncObservable;
import net.daum.android.solmail.uiSync.Observable.FolderListSyncObservable;
import net.daum.android.solmail.uiSync.Observable.FolderSyncObservable;
import net.daum.android.solmail.uiSync.Observable.HistorySyncObservable;
import net.daum.android.solmail.uiSync.Observable.ImapPushObservable;
import net.daum.android.solmail.uiSync.Observable.SyncObservable;
import net.daum.android.solmail.uiSync.Observable.WidgetSyncObservable;
import net.daum.android.solmail.uiSync.Observable.test.SendableOBservable;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.uiSync.callback.RxCallbackToUIEvent;
import net.daum.android.solmail.uiSync.manager.util.CombinedSyncBarrier;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.MailToast;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton. Request methods build the request data on the caller's thread and leave
 * all observable creation to the dispatcher's thread.
 */
public class MailSyncHandler {
    public static final String TAG = "MailSyncHandler";
    Context context;

    SendableOBservable<Account> accountObservable = new SendableOBservable<Account>();
    HandlerThread syncThread;
    SyncDispatcher dispatcher;
    /**
     * Holds account ids, or -1 for an all-accounts run, whose folder list sync has been queued and
     * has not yet seen its type 2 message. A repeat request for an id in this set is answered at
     * once instead of being queued again.
     */
    private HashSet<Long> folderListRequests = new HashSet<Long>();
    /**
     * Counts the accounts still to finish in the current all-accounts folder list run. It is set
     * to the account count when the run starts and counted down in onFolderListMessage.
     */
    private int pendingFolderListCount = 0;

    /**
     * The holder class is initialized on the first call, so the handler thread is created lazily
     * and only once.
     */
    public static MailSyncHandler getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * The looper thread must be started before the dispatcher is built, because the dispatcher
     * binds to that looper. After that, every message posted to the dispatcher is handled one at a
     * time on this thread.
     */
    private MailSyncHandler(){
        context  = MailApplication.getInstance().getApplicationContext();
        syncThread = new HandlerThread("mailSyncHandler");
        syncThread.start();
        dispatcher = new SyncDispatcher(context, syncThread.getLooper());
    }

    /**
     * Predicate for cancelSync. Each current subscription is passed in, and those for which it
     * returns true are cancelled.
     */
    public interface Comparator{
        public boolean compare(OldSyncSubscriptionType oSub);
    }

    /**
     * Cancels subscriptions whose model sync type equals 0, through the same path cancelTypeSync
     * uses for any other type.
     */
    public void cancelAllSync(){
        if(dispatcher != null){
            dispatcher.cancelByType(0);
        }
    }

    public void cancelTypeSync(int syncType){
        if(dispatcher != null){
            dispatcher.cancelByType(syncType);
        }
    }

    public void cancelSync(Comparator compareFunc){
        if(dispatcher != null){
            dispatcher.cancelMatching(compareFunc);
        }
    }

    /**
     * The alarm time is stamped on the account settings before posting, so it is recorded even if
     * the dispatcher later drops the message. A null account only logs a warning and queues
     * nothing.
     */
    public void requestAllSync(Account account, IMailService mailService, OnMessageListener listener){
        if(account != null){
            account.getSettings().setLastAlarmTime(System.currentTimeMillis());
            LogUtils.d(TAG, "requestAllSync accountId:" + account.getId());
            Bundle data = SyncModel.getAllSyncData(account.getId());
            dispatcher.obtainMessage(5, new SyncHandlerParam(data, listener, mailService)).sendToTarget();
        } else {
            LogUtils.w(TAG, "no account in allsync");
        }
    }

    /**
     * Code 4 makes the dispatcher start the push sync observable. There is no account check here;
     * handleMessage silently drops an id it cannot resolve.
     */
    public void requestPushSync(long accountId, IMailService mailService, OnMessageListener listener){
        LogUtils.d(TAG, "requestPushSync accountId:" + accountId);
        Bundle data = SyncModel.getPushData(accountId);
        dispatcher.obtainMessage(4, new SyncHandlerParam(data, listener, mailService)).sendToTarget();
    }

    /**
     * An unknown account shows a toast and posts nothing. For a known account, a folder id of -1
     * is resolved to the account's inbox. When isDaum() is false, folder ids 100000 and 100001
     * only refresh the widget and queue no sync.
     */
    public void requestWidgetSync(long accountId, long folderId, IMailService mailService, OnMessageListener listener){
        LogUtils.d(TAG, "requestWidgetSync accountId:" + accountId + " folderId:" + folderId);
        Account targetAccount = AccountManager.getInstance().getAccount(accountId);
        if(targetAccount == null){
            MailToast.makeText(context, R.string.widget_no_account_exist, 0).show();
            return;
        }
        // Queues one widget sync of folder 100002 for each account. This branch is reached only
        // when the lookup above found an account for id -1.
        if(accountId == -1L){
            for(Account account : AccountManager.getInstance().getAccounts()){
                Bundle data = SyncModel.getWidgetData(account.getId(), 100002L);
                dispatcher.obtainMessage(6, new SyncHandlerParam(data, listener, mailService)).sendToTarget();
            }
            return;
        } else {
            if(!targetAccount.isDaum()
                    &&(folderId == 100000L
                    || folderId == 100001L)){
                LogUtils.e(TAG, "no sync target folders folderId:" + folderId);
                WidgetUtils.widgetUpdate(context, accountId);
                return;
            }
        }
        // If the account has no inbox row, the id stays -1 and the request is still sent with it.
        if(folderId == -1L){
            SFolder folder = FolderDAO.getInstance().getFolder(context, accountId, InboxFolder.class);
            if(folder != null){
                folderId = folder.getId();
            } else{
                folderId = -1L;
            }
        }
        Bundle data = SyncModel.getWidgetData(accountId, folderId);
        dispatcher.obtainMessage(6, new SyncHandlerParam(data, listener, mailService)).sendToTarget();
    }

    /**
     * The folder must be non-null, since its name and id are read here. Code 2 becomes a
     * FolderSyncObservable, where a request still running on the same key may be merged with this
     * one's range. No mail service is passed.
     */
    public void requestFolderSync(long accountId, SFolder folder, int start, int count, OnMessageListener listener){
        LogUtils.d(TAG, "requestFolderSync accountId:" + accountId
            + " folder:" + folder.getDisplayName() + " start:" + start + " count:" + count);
        Bundle data = SyncModel.getFolderData(accountId, folder.getId(),
            SFolderFactory.getFolderType(folder), start, count);
        dispatcher.obtainMessage(2, new SyncHandlerParam(data, listener, null)).sendToTarget();
    }

    public void requestFolderListSync(final long accountId, final OnMessageListener listener) {
        LogUtils.v(TAG, "requestFolderListSync accountId:" + accountId);
        // A run for this id is already in flight. With a listener, a 520 message and then a 2
        // message, both carrying only the request data, are delivered at once on the caller's
        // thread and nothing is queued. With a null listener the code falls through and queues the
        // request again.
        if(folderListRequests.contains(accountId)){
            if(listener != null){
                Message msg = Message.obtain();
                msg.setData(SyncModel.getFolderListData(accountId));
                msg.what = 520;
                listener.onMessageReceive(msg);

                msg = Message.obtain();
                msg.setData(SyncModel.getFolderListData(accountId));
                msg.what = 2;
                listener.onMessageReceive(msg);
                LogUtils.v(TAG, "requestFolderListSync ignored:" + accountId);
                return;
            }
        } else {
            folderListRequests.add(accountId);
        }
        // For all accounts, each per-account reply goes through onFolderListMessage, which counts
        // finishes against pendingFolderListCount. For example, with three accounts the -1 entry
        // is cleared on the third type 2 message.
        if(accountId == -1L){
            pendingFolderListCount = AccountManager.getInstance().size();
            for(final Account account : AccountManager.getInstance().getAccounts()){
                Bundle data = SyncModel.getFolderListData(account.getId());
                dispatcher.obtainMessage(1
                    , new SyncHandlerParam(data, message -> onFolderListMessage(listener, account, accountId, message), null)).sendToTarget();
            }
        } else {
            Bundle data = SyncModel.getFolderListData(accountId);
            dispatcher.obtainMessage(1
                , new SyncHandlerParam(data, message -> onFolderListReply(listener, accountId, message), null)).sendToTarget();
        }
    }

    /**
     * Forwards every message, then counts one account as done on each type 2 message. accountId
     * here is the original request id (-1), and it is removed from folderListRequests only when
     * the count reaches zero.
     */
    private void onFolderListMessage(OnMessageListener listener, Account account, long accountId, Message message) {
        if(listener != null){
            listener.onMessageReceive(message);
        }
        if(message.what == 2){
            LogUtils.d(TAG, "requestFolderListSync finish:" + account.getDisplayName());
            pendingFolderListCount--;
            if(pendingFolderListCount == 0){
                LogUtils.v(TAG, "requestFolderListSync all finish");
                folderListRequests.remove(accountId);
            }
        }
    }

    /**
     * Single-account variant. It forwards every message and clears the id on its type 2 message,
     * so the next request for that account is queued normally.
     */
    private void onFolderListReply(OnMessageListener listener, long accountId, Message message) {
        if(listener != null){
            listener.onMessageReceive(message);
        }
        if(message.what == 2){
            LogUtils.v(TAG, "requestFolderListSync finish:" + accountId);
            folderListRequests.remove(accountId);
        }
    }

    /**
     * Barrier read by onHistoryMessage and onHistoryFinished during a multi-account history run.
     * Each callback sets it before it is read, as shown below.
     */
    CombinedSyncBarrier barrier;
    /**
     * For id -1, every account's messages feed one CombinedSyncBarrier sized to the account count,
     * and the barrier's completion action reports once to historyCallback. For a single account,
     * handleHistoryMessage reports straight from each 513 or 515 message without a barrier.
     */
    public void requestHistorySync(final long accountId, final HistorySyncCallback historyCallback) {
        LogUtils.d(TAG, "requestHistorySync accountId:" + accountId);
        if(accountId == -1L){
            ArrayList<Account> accounts = AccountManager.getInstance().getAccounts();
            // Each request keeps its own barrier; the shared field is pointed at it before each of
            // its callbacks runs.
            final CombinedSyncBarrier[] requestBarrier = new CombinedSyncBarrier[1];
            requestBarrier[0] = new CombinedSyncBarrier(accounts.size(), () -> {
                barrier = requestBarrier[0];
                onHistoryFinished(historyCallback, accountId);
            });
            barrier = requestBarrier[0];
            for(final Account account : accounts){
                final Bundle data = SyncModel.getHistoryData(account.getId());
                dispatcher.obtainMessage(3
                    , new SyncHandlerParam(data, message -> {
                        barrier = requestBarrier[0];
                        onHistoryMessage(account, message);
                    }, null)).sendToTarget();
            }
        } else {
            Bundle data = SyncModel.getHistoryData(accountId);
            dispatcher.obtainMessage(3
                , new SyncHandlerParam(data, message -> handleHistoryMessage(accountId, historyCallback, message), null)).sendToTarget();
        }
    }

    /**
     * Reports one overall result: onFail with the request id (-1 here) if any account raised the
     * barrier's error count, and onSuccess otherwise.
     */
    private void onHistoryFinished(HistorySyncCallback historyCallback, long accountId) {
        LogUtils.d(TAG, "HISTORY finish");
        if(historyCallback != null) {
            if(barrier.isError()){
                historyCallback.onFail(accountId);
            } else {
                historyCallback.onSuccess();
            }
        }
    }

    /**
     * Per-account handler for the multi-account run. Code 515 adds an error to the barrier, code 2
     * marks this account finished through setEnd, and the other listed codes only log.
     */
    private void onHistoryMessage(Account account, Message msg) {
        switch(msg.what){
            case 513:
                LogUtils.d(TAG, "HISTORY success: "
                    + account.getId() + " "
                    + AppMessage.getMessageKey(msg.what));
                break;
            case 515:
                barrier.incErrorCount();
                LogUtils.d(TAG, "HISTORY fail: "
                    + AppMessage.getMessageKey(msg.what));
                break;
            case 520:
                break;
            case 301:
            case 302:
                LogUtils.d(TAG, "HISTORY: "
                    + AppMessage.getMessageKey(msg.what));
                break;
            case 2:
                barrier.setEnd();
                break;
        }
    }

    /**
     * Needs no instance state, so it is static. Each 513 calls onSuccess and each 515 calls
     * onFail. Type 2 has no case here, because no barrier or request set has to be updated.
     */
    private static void handleHistoryMessage(final long accountId,
        final HistorySyncCallback historyCallback, final Message msg) {
        switch(msg.what){
            case 513:
                LogUtils.d(TAG, "HISTORY success: "
                    + accountId + " "
                    + AppMessage.getMessageKey(msg.what));
                if(historyCallback != null) {
                    historyCallback.onSuccess();
                }
                break;
            case 515:
                LogUtils.d(TAG, "HISTORY fail: "
                    + AppMessage.getMessageKey(msg.what));
                if(historyCallback != null) {
                    historyCallback.onFail(accountId);
                }
                break;
            case 301:
            case 302:
                LogUtils.d(TAG, "HISTORY: "
                    + AppMessage.getMessageKey(msg.what));
                break;
        }
    }

    /**
     * Returns false without posting when a live type 11 subscription for the account is already in
     * the map. handleMessage checks again because two calls can both pass this check before the
     * first queued message is handled.
     */
    public boolean requestIMAPPush(long accountId, IMailService mailService, OnMessageListener listener){
        LogUtils.d(TAG, "[IMAP-PUSH] requestIMAPPush accountId:" + accountId);
        if(dispatcher.hasActiveIMAPPush(accountId)){
            return false;
        }
        Bundle data = SyncModel.getImapPushData(accountId);
        dispatcher.obtainMessage(7, new SyncHandlerParam(data, listener, mailService)).sendToTarget();
        return true;
    }

    /**
     * Delegates to cancelIMAPPushAccount, which notifies the listener with 525 before
     * unsubscribing.
     */
    public void stopIMAPPush(long accountId) {
        LogUtils.d(TAG, "[IMAP-PUSH] stopIMAPPush accountId:" + accountId);
        dispatcher.cancelIMAPPushAccount(accountId);
    }

    public void cancelAllIMAPPush(){
        LogUtils.d(TAG, "[IMAP-PUSH] cancelAllIMAPPush");
        dispatcher.cancelByType(11);
    }

    /**
     * Reads the concurrent map from the caller's thread. It lists every account that has a type 11
     * entry still in the map, whether or not that entry is already unsubscribed.
     */
    public ArrayList<Long> getAllIMAPPushAccounts(){
        ArrayList<Long> accounts = new ArrayList<Long>();
        for(OldSyncSubscriptionType subscription : dispatcher.subscriptions.values()){
            if(subscription.param.getModel().getSyncType() == 11){
                accounts.add(subscription.param.getModel().getAccountId());
            }
        }
        return accounts;
    }

    /**
     * Pairs the Rx subscription with its request, so a cancel can both unsubscribe and notify that
     * request's listener.
     */
    public static class OldSyncSubscriptionType {
        public OldSyncSubscriptionType(Subscription s, SyncHandlerParam param) {
            this.s = s;
            this.param = param;
        }
        public Subscription s;
        public SyncHandlerParam param;
    }

    /**
     * Handler bound to the sync thread, where handleMessage and getLock run. subscriptions is a
     * concurrent map because the cancel and query methods also reach it from the callers' threads,
     * and it is handed to RxCallbackToUIEvent.
     */
    final static class SyncDispatcher extends Handler {
        /**
         * Keyed by SyncHandlerParam.getKey() and holds at most one subscription per key. A new
         * request with an existing key is settled against the old entry in startObservable.
         */
        final ConcurrentHashMap<String, OldSyncSubscriptionType> subscriptions = new ConcurrentHashMap<String, OldSyncSubscriptionType>();
        private final HashMap<Long, ReentrantReadWriteLock> locks = new HashMap<Long, ReentrantReadWriteLock>();
        Context context;

        public SyncDispatcher(Context context, Looper looper){
            super(looper);
            this.context = context;
        }

        /**
         * Keeps one lock per account id, created on first use and never removed, and every
         * observable for that account gets the same lock. The plain HashMap is touched only here,
         * and getLock is called only from handleMessage on the sync thread.
         */
        private ReentrantReadWriteLock getLock(final Account account) {
            if(!locks.containsKey(account.getId())){
                locks.put(account.getId(), new ReentrantReadWriteLock());
            }
            return locks.get(account.getId());
        }

        /**
         * Builds a Message with the given type, the error as obj and the request bundle as data,
         * then posts its delivery to the application handler. The listener is captured before it
         * may be cleared, so this last message still reaches it while later deliveries through
         * param find none.
         */
        private static void sendResult(int msgType, final SyncHandlerParam param, final SyncError syncError, boolean remove) {
            final Message msg = Message.obtain();
            msg.what = msgType;
            msg.obj = syncError;
            msg.setData(param.getParam());
            final OnMessageListener listener = param.getListener();
            if(remove){
                param.setListener(null);
            }
            MailApplication.getInstance().getApplicationHandler().post(() -> deliver(listener, msg));
        }

        private static void deliver(final OnMessageListener listener, final Message msg) {
            if(listener != null){
                listener.onMessageReceive(msg);
            }
        }

        /**
         * First settles any subscription already under this key. It then subscribes obs on the
         * account's pool and buffers emissions for 300 ms, so the main-thread callback gets lists
         * rather than single messages. The new subscription is stored under the key, replacing the
         * removed entry.
         */
        private void startObservable(final Account account, final SyncHandlerParam param, final SyncObservable<Message> obs) {
            LogUtils.i(TAG,"create: " + obs.getClass().getSimpleName() + " key:" + param.getKey());
            if(subscriptions.containsKey(param.getKey())){
                final OldSyncSubscriptionType oSub = subscriptions.remove(param.getKey());
                if(oSub != null) {
                    LogUtils.i(TAG, "[observable map] " + param.getKey() +" remove "
                        + oSub.s.toString() + " size:" + subscriptions.size());
                    // Push sync and history: the old entry is only dropped from the map and keeps
                    // running, and the new observable starts beside it.
                    if(obs instanceof DaumPushSyncObservable || obs instanceof HistorySyncObservable){
                        LogUtils.i(TAG, "wait first call");
                    } else if(obs instanceof ImapPushObservable && !oSub.s.isUnsubscribed()){
                        LogUtils.i(TAG, "[observable map][IMAP-PUSH] add by skip duplication request oldSubscriptionType:"
                        + oSub.param.getModel());
                        subscriptions.put(param.getKey(), oSub);
                        return;
                    } else if(obs instanceof FolderSyncObservable) {
                        int oStartIndex = oSub.param.getModel().getStartIndex();
                        int oFetchRequest = oSub.param.getModel().getRequestCount();
                        int oLimit = oStartIndex+ oFetchRequest;
                        int nStartIndex = param.getModel().getStartIndex();
                        int nFetchRequest = param.getModel().getRequestCount();
                        int nLimit = nStartIndex + nFetchRequest;
                        // If the old fetch is still running, it is unsubscribed, and its listener
                        // gets a 515 carrying SYNC_DUPLICATION and is then detached.
                        if(!oSub.s.isUnsubscribed()){
                            oSub.s.unsubscribe();
                            sendResult(515, oSub.param,
                                new SyncError(SyncError.Code.SYNC_DUPLICATION, null), true);
                            LogUtils.i(TAG, "[event] say cancel account:"
                                + LogUtils.getMaskedEmail(AccountManager.getInstance().getAccount(oSub.param.getModel().getAccountId()).getEmail())
                                + " folder:" + oSub.param.getModel().getFolderId());
                        }
                        // When the old start is lower, the new request is widened to run from the
                        // old start to the furthest end, capped at 120 items back from that end.
                        // Example: old 0+50 and new 40+60 give limit 100, so the request becomes 0
                        // with count 100. Old 0+100 and new 80+60 give limit 140; the count 140 is
                        // capped to 120, so the request becomes start 20. Otherwise the new range
                        // is kept as is.
                        int limit = Math.max(oLimit, nLimit);
                        if(oStartIndex < nStartIndex) {
                            // merge with the previous request, keeping at most the last 120 items
                            int fetchRequest = limit - oStartIndex;
                            if (fetchRequest > 120) {
                                fetchRequest = 120;
                                oStartIndex = limit - fetchRequest;
                            }
                            param.getModel().setStartIndex(oStartIndex);
                            param.getModel().setRequestCount(fetchRequest);
                            LogUtils.w(TAG, "중복 호출 제거 필요 이전 호출과 병합 [" + oStartIndex+"~"+ oLimit+"]+["+nStartIndex+","+nLimit+"] => ["
                                + param.getModel().getStartIndex() + "~"
                                + (param.getModel().getRequestCount() + param.getModel().getStartIndex()) + "]");
                        } else {
                            LogUtils.w(TAG, "중복 호출 제거 필요 이전 호출 강제 제거 [" + param.getModel().getStartIndex() + "~"
                                + (param.getModel().getRequestCount() + param.getModel().getStartIndex()) + "]");
                        }
                    }else {
                        // Any other type: a live old subscription is unsubscribed and its listener
                        // gets 520 but stays attached.
                        if(!oSub.s.isUnsubscribed()){
                            oSub.s.unsubscribe();
                            sendResult(520,oSub.param, null, false);
                            LogUtils.i(TAG, "say cancel " + obs.getClass().getSimpleName()
                                + " accountID:" + oSub.param.getModel().getAccountId()
                                + " folder:" + oSub.param.getModel().getFolderId());
                        }
                    }
                } else {
                    LogUtils.i(TAG, "oldSubscriptionType is null");
                }
            }
            // The account's pool runs both the observable and the buffer timer, so work for one
            // account stays on that account's threads.
            Scheduler scheduler = Schedulers.from(MailThreadPool.getPoolByAccount(account));
            Subscription subscription = rx.Observable.create(obs) // 네트워크 통신이 필요한 작업 정의
                .subscribeOn(scheduler) //thread Pool 로 결정할 Thread Pool
                .buffer(300, TimeUnit.MILLISECONDS, scheduler)
                .observeOn(AndroidSchedulers.mainThread()) //observer에 전달할 Thread 결정
                .subscribe(new RxCallbackToUIEvent(param, subscriptions));//사용자에 전달할 Thread 정의

            subscriptions.put(param.getKey(), new OldSyncSubscriptionType(subscription, param));
            LogUtils.i(TAG, "[observable map] " + param.getKey() + " add "
                + obs.getClass().getSimpleName() + " size:" + subscriptions.size());
        }

        /**
         * Runs on the sync thread and reads the account id from the bundle's "accountId" entry.
         * Messages without a SyncHandlerParam, or with an unknown account, are dropped without any
         * reply. Each code from 1 to 7 selects an observable class, and all of them share the
         * per-account lock.
         */
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof SyncHandlerParam) {
                SyncHandlerParam handlerParam = (SyncHandlerParam)msg.obj;
                long accountId = handlerParam.getParam().getLong("accountId", -1L);
                Account account = AccountManager.getInstance().getAccount(accountId);
                if(account != null) {
                    LogUtils.d(TAG, "SyncHandler msg:" + msg.what
                        + " account:" + account.getName() + " data:" + handlerParam.getParam());
                    switch (msg.what) {
                        case 1:
                            startObservable(account, handlerParam, new FolderListSyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                        case 2:
                            startObservable(account, handlerParam, new FolderSyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                        case 3:
                            startObservable(account, handlerParam, new HistorySyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                        case 4:
                            startObservable(account, handlerParam, new DaumPushSyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                        case 7:
                            // Second duplicate check. A push request queued before the first one
                            // started is skipped here and gets no reply.
                            if (!hasActiveIMAPPush(accountId)) {
                                LogUtils.i(TAG, "[IMAP-PUSH] create account:" + LogUtils.getMaskedEmail(account.getDisplayName()));
                                startObservable(account, handlerParam, new ImapPushObservable(context, account, handlerParam, getLock(account)));
                            } else {
                                LogUtils.i(TAG, "[IMAP-PUSH] skip duplication request oldSubscriptionType");
                            }
                            break;
                        case 5:
                            startObservable(account, handlerParam, new AllSyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                        case 6:
                            startObservable(account, handlerParam, new WidgetSyncObservable(context, account, handlerParam, getLock(account)));
                            break;
                    }
                }
            }
        }

        /**
         * For each subscription the comparator accepts: a live one gets a 520 and its listener is
         * detached at once, and the unsubscribe is posted 100 ms later on the application handler.
         * Entries already unsubscribed are just removed. Keys are collected during the scan and
         * removed after it.
         */
        public final void cancelMatching(Comparator compareFunc){
            LogUtils.i(TAG, "cancelAllRunningSubscribe compareFunc");
            ArrayList<String> removeKey = new ArrayList<String>();
            for(OldSyncSubscriptionType oSub : subscriptions.values()){
                if(compareFunc.compare(oSub)) {
                    removeKey.add(oSub.param.getKey());
                    if (!oSub.s.isUnsubscribed()){
                        sendResult(520, oSub.param, null, true);
                        LogUtils.i(TAG, "cancelAllRunningSubscribe forceCancel "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                        MailApplication.getInstance().getApplicationHandler().postDelayed(
                            () -> unsubscribeCompared(oSub), 100);
                    } else {
                        LogUtils.v(TAG, "cancelAllRunningSubscribe already canceled "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                    }
                } else {
                    LogUtils.v(TAG, "cancelAllRunningSubscribe running job "
                        + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                }
            }
            for (String key : removeKey) {
                subscriptions.remove(key);
                LogUtils.i(TAG, "[observable map] " + key + " remove size:" + subscriptions.size());
            }
        }

        /**
         * Checks again because the subscription may have ended during the 100 ms delay.
         */
        private static void unsubscribeCompared(OldSyncSubscriptionType oSub) {
            if(!oSub.s.isUnsubscribed()) {
                oSub.s.unsubscribe();
            }
        }

        /**
         * Same flow as cancelMatching, with the test being an equal model sync type.
         */
        public final void cancelByType(int syncType){
            LogUtils.i(TAG, "cancelAllRunningSubscribe type:" + syncType);
            ArrayList<String> removeKey = new ArrayList<String>();
            for(OldSyncSubscriptionType oSub : subscriptions.values()){
                if(oSub.param.getModel().getSyncType() == syncType) {
                    removeKey.add(oSub.param.getKey());
                    if (!oSub.s.isUnsubscribed()){
                        sendResult(520, oSub.param, null, true);
                        LogUtils.i(TAG, "cancelAllRunningSubscribe forceCancel "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                        MailApplication.getInstance().getApplicationHandler().postDelayed(
                            () -> unsubscribeByType(oSub), 100);
                    } else {
                        LogUtils.v(TAG, "cancelAllRunningSubscribe already canceled "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                    }
                } else {
                    LogUtils.v(TAG, "cancelAllRunningSubscribe running job "
                        + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                }
            }
            for (String key : removeKey) {
                subscriptions.remove(key);
                LogUtils.i(TAG, "[observable map] " + key + " remove size:" + subscriptions.size());
            }
        }

        private static void unsubscribeByType(OldSyncSubscriptionType oSub) {
            if(!oSub.s.isUnsubscribed()) {
                oSub.s.unsubscribe();
            }
        }

        /**
         * Only type 11 entries of this account are affected. Their listeners get 525 instead of
         * 520 and are detached, and the unsubscribe follows 100 ms later.
         */
        public final void cancelIMAPPushAccount(long accountId) {
            ArrayList<String> removeKey = new ArrayList<String>();
            for(OldSyncSubscriptionType oSub : subscriptions.values()){
                if(oSub.param.getModel().getSyncType() == 11
                    && oSub.param.getModel().getAccountId() == accountId) {
                    removeKey.add(oSub.param.getKey());
                    if (!oSub.s.isUnsubscribed()){
                        LogUtils.w(TAG, "[IMAP-PUSH] stopIMAPPushObservable "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                        sendResult(525, oSub.param, null, true);
                        MailApplication.getInstance().getApplicationHandler().postDelayed(
                            () -> unsubscribeIMAPPush(oSub), 100);
                    } else {
                        LogUtils.i(TAG, "[IMAP-PUSH] stopIMAPPushObservable is already unsubcribed "
                            + "account:" + oSub.param.getModel().getAccountId() + " syncModel:" + oSub.param.getModel());
                    }
                }
            }
            for (String key : removeKey) {
                subscriptions.remove(key);
            }
        }

        private static void unsubscribeIMAPPush(OldSyncSubscriptionType oSub) {
            if(!oSub.s.isUnsubscribed()) {
                oSub.s.unsubscribe();
            }
        }

        /**
         * Skips entries that are already unsubscribed, so a finished push does not block a new
         * one.
         */
        public final boolean hasActiveIMAPPush(long accountId) {
            for(OldSyncSubscriptionType oSub : subscriptions.values()){
                if(oSub.param.getModel().getSyncType() == 11
                    && oSub.param.getModel().getAccountId() == accountId
                    && !oSub.s.isUnsubscribed()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The JVM initializes this class on the first access to instance, which creates the singleton
     * once even when several threads call getInstance.
     */
    static final class SingletonHolder {
        static volatile MailSyncHandler instance = new MailSyncHandler();
    }

}
