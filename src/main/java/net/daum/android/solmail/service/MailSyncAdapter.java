/*
 * Receives sync requests, either as Messenger messages or as direct calls, and turns each one into
 * one or more SyncThread instances, one per account. Each request is a Bundle that is read through
 * SyncModel. startSyncThreads either splits an all-account request (account id -1) into cloned
 * per-account bundles or starts a single thread for one account. Every thread gets the shared
 * MessengerManager, the SyncThreadManager, the adapter-wide syncThreadLock and a per-account
 * history lock; it is then registered in SyncThreadManager under its bundle and started. Clients
 * register Messengers through the binder or through registerSyncCallback to receive the messages
 * that MessengerManager sends out.
 */
package net.daum.android.solmail.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.factory.SyncThreadFactory;
import net.daum.android.solmail.imap.AppMessage;
import net.daum.android.solmail.imap.SyncModel;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountStartModel;
import net.daum.android.solmail.model.CampaignNotification;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.thread.SyncThread;
import net.daum.android.solmail.sync.thread.SyncThreadManager;
import net.daum.android.solmail.util.CampaignUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;

public class MailSyncAdapter {
    private static String className = MailSyncAdapter.class.getSimpleName();

    /**
     * Guards the whole of startSyncThreads and is also handed to every thread created here, so the
     * start path and the running threads contend for this one monitor.
     */
    private final Object syncThreadLock = new Object();
    /**
     * One lock object per account id, created on first use and never removed, so all threads for
     * the same account share the same history lock.
     */
    private final HashMap<Long, Object> syncHistoryLocks = new HashMap<Long, Object>();
    private final Context context;
    private MessengerManager messengerManager;
    private SyncThreadManager syncThreadManager;
    /**
     * Source of thread ids: each started thread takes the next value as a decimal string, the
     * first being "1".
     */
    private final AtomicInteger threadCounter;
    /**
     * Binder endpoint returned by getSyncAdapterBinder; messages sent to it are dispatched by
     * IncomingHandler.
     */
    private final Messenger incomingMessenger = new Messenger(new IncomingHandler());
    ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    public static final String KEY_ERROR_MSG = "errorMsg";
    public static final String KEY_ERROR_MSG_RESOURCE = "errorMsgResource";
    public static final String KEY_MAINTANANCE_MSG = "keyMaintainance";

    /**
     * The same MessengerManager instance is kept here and passed to SyncThreadManager, so both
     * hold one shared client list.
     */
    public MailSyncAdapter(Context context) {
        this.context = context;
        this.threadCounter = new AtomicInteger(0);
        this.messengerManager = new MessengerManager();
        this.syncThreadManager = new SyncThreadManager(messengerManager);

    }

    /**
     * Returns the same Object for every call with the same account id, creating it on first use;
     * both callers in this class run inside syncThreadLock.
     */
    private Object getSyncHistoryLock(Account account) {
        if (!syncHistoryLocks.containsKey(account.getId())) {
            syncHistoryLocks.put(account.getId(), new Object());
        }

        return syncHistoryLocks.get(account.getId());
    }

    /**
     * Maps the bundle's sync type to a label used only in log lines, and unknown types give "???";
     * for example, a bundle with type 6 yields "HISTORY".
     */
    public static String getSyncName(Bundle bundle) {
        SyncModel syncModel = SyncModel.getInstance(bundle);
        String process = "???";
        switch (syncModel.getSyncType()) {
            case 2: process = "FOLDER"; break;
            case 0: process = "ALL"; break;
            case 1: process = "FOLDER LIST"; break;
            case 6: process = "HISTORY"; break;
            case 11: process = "IMAP-IDLE"; break;
            case 10: process = "WIDGET"; break;
            case 12: process = "PUSH"; break;
        }

        return process;
    }

    /**
     * 싱크를 시작시킨다. (전체 계정 또는 특정 계정의 동기화)
     */
    private void startSyncThreads(Bundle syncBundle) {
        // Held for the whole set-up, so two requests never interleave their cancel and
        // thread-start steps.
        synchronized (syncThreadLock) {
            // Any Throwable is logged and swallowed; threads already started earlier in the
            // account loop keep running, and the remaining accounts are not started.
            try {
                SyncModel model = SyncModel.getInstance(syncBundle);
                // PUSH(12), HISTORY(6) 가 아니면 기존 싱크를 취소한다.
                if (!(model.getSyncType() == 12 || model.getSyncType() == 6)) {
                    syncThreadManager.cancel(syncBundle);
                }

                LogUtils.i(SyncThreadManager.TAG, "sync : " + model.toString());

                // An account id of -1 marks an all-account request; any other value names a single
                // account.
                if (model.getAccountId() == -1) {
                    // 전체 계정 싱크
                    List<Account> accounts = AccountManager.getInstance().getAccounts();
                    // Per-account folder resolution happens only when no folder id is given (0)
                    // and the type is neither HISTORY (6) nor FOLDER LIST (1). For example, an ALL
                    // request (0) with folder 0 looks up each account's folder by the request's
                    // folder type.
                    boolean makeEachSyncBundle = false;
                    if ((model.getSyncType() != 6
                            && model.getSyncType() != 1)
                            && model.getFolderId() == 0) {
                        makeEachSyncBundle = true;
                    }

                    // Optional per-account start index and request count; when null, none are
                    // applied.
                    ArrayList<AccountStartModel> rowAndSize = model.getAccountStartModels();

                    // The same AtomicInteger, set to the number of accounts, is passed into every
                    // widget bundle built in the loop.
                    AtomicInteger accountCnt = new AtomicInteger(accounts.size());
                    
                    for (Account account : accounts) {
                        // Each account works on its own clone, so writing account and folder ids
                        // does not change the caller's bundle or the other accounts' bundles.
                        Bundle newSyncbundle = (Bundle)syncBundle.clone();
                        // Widget requests (10) get only the shared counter here; no account or
                        // folder id is written into their bundles.
                        if (model.getSyncType() == 10) {
                            newSyncbundle = SyncModel.setAccountCnt(newSyncbundle, accountCnt);
                        } else {
                            if (makeEachSyncBundle) {
                                SFolder initFolder = FolderDAO.getInstance().getFolder(context, account.getId(), SFolderFactory.getFolderClass(model.getFolderType()));
                                if(initFolder == null && model.getFolderType() == 106) {
                                    // 전체편지함(106)이 없으면 받은편지함(2)을 싱크 시킨다.
                                    initFolder = FolderDAO.getInstance().getFolder(context, account.getId(), SFolderFactory.getFolderClass(2)); 
                                }
                                
                                // With no folder to sync, clients get message 213 carrying the
                                // bundle and the account is skipped, so no thread id is consumed
                                // for it.
                                if (initFolder == null) {
                                    Message message = AppMessage.obtain(213);
                                    message.setData(newSyncbundle);
                                    messengerManager.sendToClients(message);
                                    continue;
                                }

                                // Writes the real account id and the resolved folder id over the
                                // request's -1 and 0.
                                newSyncbundle = SyncModel.setFolderId(SyncModel.setAccountId(newSyncbundle, account.getId()), initFolder.getId());
                                
                                if(rowAndSize != null) {
                                    for(AccountStartModel startModel : rowAndSize) {
                                        // The first start model matching the account wins; an
                                        // account with no match keeps whatever start index and
                                        // count the request already carried.
                                        if(account.getId() == startModel.getAccountId()) {
                                           newSyncbundle = SyncModel.setRequestCount(SyncModel.setStartIndex(newSyncbundle, startModel.getStart()), startModel.getSize());
                                           break;
                                        }
                                    }
                                }
                            } else {
                                // For HISTORY, FOLDER LIST, or a request that names a folder id,
                                // only the account id is filled in, and that folder id is passed
                                // to every account unchanged.
                                newSyncbundle = SyncModel.setAccountId(newSyncbundle, account.getId());
                            }
                        }

                        String threadId = "" + threadCounter.incrementAndGet();
                        SyncThread overAccount = SyncThreadFactory.create(
                                context, threadId, newSyncbundle, account);

                        overAccount.setMessengerManager(messengerManager);
                        overAccount.setSyncHistoryLock(getSyncHistoryLock(account));
                        overAccount.setSyncThreadLock(syncThreadLock);
                        overAccount.setSyncThreadManager(syncThreadManager);
                        overAccount.setPriority(Thread.MIN_PRIORITY);

                        // Registered with the manager before start(), so the manager already holds
                        // the thread under its bundle when the thread begins running.
                        syncThreadManager.put(newSyncbundle, overAccount);
                        overAccount.start();

                        LogUtils.d(SyncThreadManager.TAG, "Create Thread " + overAccount.getName() + " bundle:" + model);
                    }
                } else {
                    Account account = AccountManager.getInstance().getAccount(model.getAccountId());

                    // For an unknown account id nothing is started, and a warning is logged with a
                    // NullPointerException built only for the log.
                    if (account != null) {
                        // 특정 계정 SYNC
                        String threadId = "" + threadCounter.incrementAndGet();
                        SyncThread syncThread = SyncThreadFactory.create(
                                context, threadId, syncBundle, account);

                        syncThread.setMessengerManager(messengerManager);
                        syncThread.setSyncHistoryLock(getSyncHistoryLock(account));
                        syncThread.setSyncThreadLock(syncThreadLock);
                        syncThread.setSyncThreadManager(syncThreadManager);
                        syncThread.setPriority(Thread.MIN_PRIORITY);

                        // Unlike the all-account path, the caller's bundle is used as is, without
                        // cloning.
                        syncThreadManager.put(syncBundle, syncThread);
                        syncThread.start();

                        LogUtils.d(SyncThreadManager.TAG, "Create Thread " + syncThread.getName());
                    } else {
                        LogUtils.w(className, "account is null", new NullPointerException("account is null"));
                    }
                }
            } catch (Throwable th) {
                LogUtils.e(className, "Unexpected Exception", th);
            }
        }
    }

    /**
     * Stores the current wall-clock time as the account's last alarm time before starting;
     * SyncAlarmHelper.registerImapSync later uses that value to shorten the first alarm delay. A
     * null account or null settings is caught as a NullPointerException and logged.
     */
    public void internalSync(Account account) {
        try {
            LogUtils.i("MESSAGE_SYNC", "#MailSyncAdapter internalSync:" + account.getDisplayName());
            long currentTimeInMillis = System.currentTimeMillis();
            account.getSettings().setLastAlarmTime(currentTimeInMillis);
            startSyncThreads(SyncModel.getAllSyncData(account.getId()));
        } catch (NullPointerException e) {
            LogUtils.e(className, "account=" + (account != null ? account.getId() + account.getIncomingHost() : "null"), e);
        }
    }

    public void widgetSync(long accountId, long folderId) {
        startSyncThreads(SyncModel.getWidgetData(accountId, folderId));
    }

    public void pushSync(long accountId) {
        startSyncThreads(SyncModel.getPushData(accountId));
    }

    public void startImapPush(Bundle bundle) {
        // Starts only if SyncThreadManager reports no live thread for this bundle, so repeated
        // start requests do not create a second push thread.
        if (!syncThreadManager.isSyncThreadAlive(bundle)) {
            LogUtils.d("IMAP_PUSH", "startImapPush()");
            startSyncThreads(bundle);
        } else {
            LogUtils.d("IMAP_PUSH", "startImapPush() ignored");
        }
    }

    public void stopImapPush(Bundle bundle) {
        LogUtils.d("IMAP_PUSH", "cancel ImapPush (Thread stop)");
        stopImapPush(bundle, null);
    }
    /**
     * The callback may be null and is passed to SyncThreadManager.cancel along with the bundle.
     */
    public void stopImapPush(Bundle bundle, Runnable stopDoneCallback) {
        LogUtils.d("IMAP_PUSH", "stop ImapPush" + (stopDoneCallback != null ? " has stop done callback" : ""));
        syncThreadManager.cancel(bundle, stopDoneCallback);
    }

    public void cancelForLowStorage() {
        syncThreadManager.cancelForLowStorage();
    }

    @SuppressLint("HandlerLeak")
    private final class IncomingHandler extends Handler {
        private IncomingHandler() {
        }

        @Override
        public final void handleMessage(Message pushMessage) {
            LogUtils.d(className, "IncomingHandler  : " + pushMessage.toString());
            // Each what code maps to one action; codes not listed fall through to the base
            // Handler.
            switch (pushMessage.what) {
                case 512: // sync all stop
                    LogUtils.i("MORE_SYNC","#MailSyncAdater -- MSG_SYNC_ALL_STOP");
                    syncThreadManager.cancelAllSync();
                    break;
                case 511: // sync start
                    LogUtils.i("MORE_SYNC", "#MailSyncAdater -- MSG_SYNC_START sync " + getSyncName(pushMessage.getData()));
                    startSyncThreads(pushMessage.getData());
                    break;
                case 525: // sync stop
                    LogUtils.i("MORE_SYNC", "#MailSyncAdater -- MSG_SYNC_STOP sync " + getSyncName(pushMessage.getData()));
                    syncThreadManager.forceStop(pushMessage.getData());
                    break;
                // Codes 501 and 502 add or remove the sender's replyTo Messenger, and registering
                // replies to that client with 501.
                case 501:
                    messengerManager.register(pushMessage.replyTo);
                    break;
                case 502:
                    messengerManager.unregister(pushMessage.replyTo);
                    break;
                case 524: // flush file log and notify clients
                    FileLogUtil.flush();
                    Message hangupMessage = AppMessage.obtain(400);
                    messengerManager.sendToClients(hangupMessage);
                    break;
                case 522:
                    startImapPush(pushMessage.getData());
                    break;
                case 523:
                    stopImapPush(pushMessage.getData());
                    break;
                case 600: // campaign notification
                    LogUtils.d(className, "notifyCampaign()");
                    // Reads a Serializable stored under "campaign"; if the key is absent, null is
                    // passed to showNotification.
                    CampaignNotification notification = (CampaignNotification) pushMessage.getData().getSerializable("campaign");
                    CampaignUtils.showNotification(notification);
                    break;
                default:
                    super.handleMessage(pushMessage);
            }
        }
    }

    /**
     * Clients bind to this binder and send what-coded Messages, which are handled by
     * IncomingHandler.
     */
    public final IBinder getSyncAdapterBinder() {
        return incomingMessenger.getBinder();
    }

    /**
     * Direct-call equivalent of message 501, and it also sends 501 back to the messenger.
     */
    public void registerSyncCallback(Messenger messenger) {
        messengerManager.register(messenger);
    }

    public void unregisterSyncCallback(Messenger messenger) {
        messengerManager.unregister(messenger);
    }

}
