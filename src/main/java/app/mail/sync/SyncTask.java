/*
 * Rx source that runs one of three UI folder-sync flows, picked by mode: 0 for a single folder, 1
 * for the sent-notification list, and any other value for a combined folder spread across
 * accounts. Modes 0 and combined rename the worker thread, load the local page through
 * fetchMessagePage, and either hand a server request to SyncHandlerHolder.instance or emit the
 * local list with code 4 and complete. When a server request is made, the stream stays open here
 * and finishes from messages that ProgressEmitter or the TaskBarrier post to a SyncHandler. Each
 * path that finishes inside this class calls manager.onSyncEnd before onComplete or the error
 * hand-off.
 */
package app.mail.sync;

import android.util.Log;
import app.dao.MailDao;
import app.folder.RxHelper;
import app.folder2.SFolderFactory;
import app.mail.util.MailUtils;
import app.sync2.TaskBarrier;
import app.ui.Logger2;

import account.AccountManager2;

import mail.sync.SyncError;
import mail.sync.SyncHandlerHolder;
import mail.sync.SyncRequester;
import mail.sync.SyncResult;
import mail.sync.SyncResultCode;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

import v4.AdRenderer;

import io.reactivex.ObservableOnSubscribe;

public final class SyncTask implements ObservableOnSubscribe {
    /**
     * 0 selects the single-folder flow, 1 the sent-notification flow, and any other value the
     * combined flow.
     */
    public final int mode;
    public final UISyncManager manager;
    /**
     * Holds the folder in its folder field, plus the refresh, initial, offset and limit values
     * that steer each flow; mode 1 writes offset back into it.
     */
    public final AdRenderer folder;
    public final Account account;

    public SyncTask(UISyncManager manager, AdRenderer folder, Account account, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.folder = folder;
        this.account = account;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter emitter) {
        int mode = this.mode;
        // The one result code used for every "cannot sync" error emitted below, both at mode 0's
        // first sync and when no combined account can be requested.
        SyncResultCode resultCode = SyncResultCode.SYNC_AUTH_ZERO_INTERVAL;
        switch (mode) {
            case 0:
                UISyncManager manager = this.manager;
                AdRenderer folder = this.folder;
                Account account = this.account;
                manager.getClass();
                // Renaming the worker thread ties its later log lines to this folder and account;
                // the account name is masked before it goes in.
                String threadName =
                    "UI sync folder :" +
                    ((SFolder) folder.folder).getDisplayName() +
                    " a:" +
                    Logger2.maskEmail(account.getDisplayName()) +
                    account.getId();
                Thread.currentThread().setName(threadName);
                Logger2.printLog(
                    Log.INFO,
                    "UISyncManager",
                    "[UISync] getSyncFolderObservable (folder:" +
                    Logger2.maskEmail(account.getDisplayName()) +
                    " " +
                    ((SFolder) folder.folder).getDisplayName() +
                    " serverSync:" +
                    folder.refresh +
                    " InitSync:" +
                    folder.initial +
                    ") == "
                );
                try {
                    // The emitter is passed along with the folder and account; the messages list
                    // in the returned handle feeds both the range computation and the fallback
                    // result.
                    FolderSyncHandle syncState = manager.fetchMessagePage(folder, emitter, account);
                    // A server round trip happens only for message folders with refresh set. Every
                    // other folder falls through to emitting the local list with code 4.
                    if (
                        UISyncManager.isMessageFolder((SFolder) folder.folder) &&
                        folder.refresh
                    ) {
                        boolean isFirstSync = folder.initial;
                        boolean needsPadding = false;
                        boolean canSync = false;
                        // On the first sync, an account whose sync interval is 0 is refused. A
                        // null folder also leaves canSync false and is refused the same way.
                        if (isFirstSync) {
                            if ((SFolder) folder.folder != null) {
                                canSync = account.getSettings().getSyncInterval() != 0;
                                if (!canSync) {
                                    Logger2.printLog(
                                        Log.INFO,
                                        "UISyncManager",
                                        "can not syncMessage zero sync interval"
                                    );
                                }
                            }
                            if (!canSync) {
                                Logger2.printLog(
                                    Log.INFO,
                                    "UISyncManager",
                                    "[UISync] == finish by not syncable at first sync == "
                                );
                                // Refusal emits the error, runs onSyncEnd, then completes, in that
                                // order.
                                SyncError error = new SyncError(resultCode, null);
                                emitter.onNext(new SyncResult(error));
                                manager.onSyncEnd(folder, account);
                                emitter.onComplete();
                                return;
                            }
                        }
                        // The range returned says which slice of server messages, by start and
                        // size, this page needs.
                        FolderSyncRange part = manager.computeSyncRange(
                            folder,
                            syncState.messages,
                            account
                        );
                        // Three extra messages are requested ahead of the window when it starts
                        // past index 3. The start moves back and the size grows by the same
                        // amount: start 20 and size 30 become 17 and 33, while start 3 stays 3 and
                        // 30.
                        if (part.start > 3) {
                            needsPadding = true;
                        }
                        int paddingMsgs = needsPadding ? 3 : 0;
                        // Progress messages are handled on the manager's handler-thread looper,
                        // not on this subscribing thread.
                        Looper looper = manager.handlerThread.getLooper();
                        SyncHandler messageHandler = new SyncHandler(
                            looper,
                            account,
                            folder,
                            emitter
                        );
                        AtomicBoolean historySyncPending =
                            SyncRequester.historySyncPending;
                        SyncRequester requester = SyncHandlerHolder.instance;
                        long accountId = account.getId();
                        SFolder sFolder = (SFolder) folder.folder;
                        long globalId = account.getId();
                        // The request gets the account id and the padded range. The
                        // ProgressEmitter routes progress and the end to messageHandler, so
                        // returning right after the request leaves the emitter open on purpose.
                        requester.requestFolderSync(
                            accountId,
                            sFolder,
                            part.start - paddingMsgs,
                            part.size + paddingMsgs,
                            new ProgressEmitter(
                                sFolder,
                                globalId,
                                messageHandler,
                                syncState,
                                emitter
                            )
                        );
                        return;
                    }
                    // Reached for non-message folders or when refresh is false; only local data is
                    // delivered.
                    Logger2.printLog(
                        Log.INFO,
                        "UISyncManager",
                        "[UISync] == finish by not syncable == "
                    );
                    List messageList = syncState.messages;
                    // Code 4 delivers the local messages as the final list when no server sync is
                    // made.
                    emitter.onNext(new SyncResult(4, messageList, null));
                    manager.onSyncEnd(folder, account);
                    emitter.onComplete();
                    return;
                } catch (Exception e) {
                    manager.onSyncEnd(folder, account);
                    Logger2.printLog(
                        Log.INFO,
                        "UISyncManager",
                        "[UISync] == finish by exception == " + e.getMessage()
                    );
                    Logger2.writeCrashReport(
                        "UISyncManager",
                        "UI Sync Folder Error ",
                        e
                    );
                    RxHelper.errorOrLogSubjectIfActive(emitter, e);
                    return;
                }
            // Sent-notification flow: no server request is made. Cached and freshly loaded entries
            // are merged and emitted twice, first as code 1 and then as code 4.
            case 1:
                UISyncManager manager2 = this.manager;
                manager2.getClass();
                AdRenderer folder2 = this.folder;
                String displayName = ((SFolder) folder2.folder).getDisplayName();
                Account account2 = this.account;
                String threadName2 =
                    "UI sync sentnoti :" +
                    displayName +
                    " a:" +
                    Logger2.maskEmail(account2.getDisplayName()) +
                    account2.getId();
                Thread.currentThread().setName(threadName2);
                Logger2.printLog(
                    Log.INFO,
                    "UISyncManager",
                    "[UISync] getDaumSentNotiSyncObservable "
                );
                try {
                    try {
                        List messageList2 = new ArrayList();
                        // A non-zero offset means a later page. The list so far is taken from the
                        // cache, and offset is reset to the number of distinct message ids in it.
                        if (folder2.offset != 0) {
                            messageList2 =
                                manager2.getCachedList(
                                    account2,
                                    (SFolder) folder2.folder,
                                    true
                                );
                            int jSize = messageList2
                                .size();
                            int index = 0;
                            // Keyed by message id; its final size becomes the new offset.
                            HashMap hashMap = new HashMap();
                            // Log each sent notification once, flagging duplicate message ids
                            while (index < jSize) {
                                DaumSentNotiMessage sentMsg = (DaumSentNotiMessage) messageList2.get(
                                    index
                                );
                                if (
                                    !hashMap.containsKey(sentMsg.getMsgId())
                                ) {
                                    Logger2.printLog(
                                        Log.INFO,
                                        "UISyncManager",
                                        "[UISync] id:" +
                                        Logger2.maskString(
                                            sentMsg.getSubject()
                                        ) +
                                        " sender:" +
                                        Logger2.maskEmail(sentMsg.getTo())
                                    );
                                    hashMap.put(sentMsg.getMsgId(), sentMsg);
                                } else {
                                    // A duplicate stays in messageList2; it only changes the log
                                    // line and is not counted in the offset.
                                    Logger2.printLog(
                                        Log.INFO,
                                        "UISyncManager",
                                        "[UISync] dup id:" +
                                        Logger2.maskEmail(
                                            sentMsg.getSubject()
                                        ) +
                                        " sender:" +
                                        Logger2.maskEmail(sentMsg.getTo())
                                    );
                                }
                                index++;
                            }
                            // For example, 25 cached entries with 2 repeated ids give an offset of
                            // 23.
                            folder2.offset = hashMap.size();
                        }
                        // Called after offset is updated, so it sees the distinct count. A null
                        // return adds nothing to the merged list.
                        List cachedList = UISyncManager.loadMessageList(
                            manager2.context,
                            folder2,
                            account2
                        );
                        if (cachedList != null) {
                            messageList2.addAll(cachedList);
                        }
                        // The merged list is stored back, and the next call with a non-zero offset
                        // reads it through getCachedList.
                        manager2.putCachedList(
                            messageList2,
                            account2,
                            (SFolder) folder2.folder
                        );
                        // The same list object is emitted as code 1 and then as code 4.
                        emitter.onNext(new SyncResult(1, messageList2, null));
                        emitter.onNext(new SyncResult(4, messageList2, null));
                    } catch (Exception e) {
                        Logger2.writeCrashReport(
                            "UISyncManager",
                            "[UISync] UI Sync DaumSentNoti Error ",
                            e
                        );
                        manager2.onSyncEnd(folder2, account2);
                        RxHelper.errorOrLogSubjectIfActive(emitter, e);
                    }
                } catch (Throwable error) {
                    manager2.onSyncEnd(folder2, account2);
                    emitter.onComplete();
                    throw error;
                }
                // Normal end of mode 1: onSyncEnd, then onComplete.
                manager2.onSyncEnd(folder2, account2);
                emitter.onComplete();
                return;
            // Combined flow: one server request for each account that has a matching folder. All
            // requests are joined by a TaskBarrier whose count equals the number of accounts in
            // the range map.
            default:
                UISyncManager manager3 = this.manager;
                AdRenderer folder3 = this.folder;
                Account account3 = this.account;
                manager3.getClass();
                String threadName3 =
                    "UI sync folder :" +
                    ((SFolder) folder3.folder).getDisplayName() +
                    " a:" +
                    Logger2.maskEmail(account3.getDisplayName()) +
                    account3.getId();
                Thread.currentThread().setName(threadName3);
                Logger2.printLog(
                    Log.INFO,
                    "UISyncManager",
                    "[UISync] getCombinedSyncFolderObservable" + folder3.refresh
                );
                try {
                    FolderSyncHandle syncState2 =
                        manager3.fetchMessagePage(folder3, emitter, account3);
                    if (
                        UISyncManager.isMessageFolder((SFolder) folder3.folder) &&
                        folder3.refresh
                    ) {
                        // Maps each account id (a Long key) to its FolderSyncRange within the
                        // combined window built from the local page.
                        Map combinedRangeMap = manager3.computeCombinedIndex(
                            folder3,
                            syncState2.messages
                        );
                        StringBuilder sb = new StringBuilder(
                            "combined local start:"
                        );
                        // Logs the combined window's offset and limit, not any per-account range.
                        sb.append(folder3.offset);
                        sb.append(" size:");
                        sb.append(folder3.limit);
                        Logger2.printLog(Log.INFO, "UISyncManager", sb.toString());
                        // length is the barrier count. Each account must notify exactly once: from
                        // its FolderProgressEmitter on done or error, or from the loop for skipped
                        // accounts below.
                        int length = combinedRangeMap.size();
                        // Once every account is through, the combined window is read again,
                        // cached and the stream completes: the list handler's done step
                        // (SyncHandler message 3), as a single folder's sync ends.
                        TaskBarrier barrier = new TaskBarrier(
                            () -> new SyncHandler(manager3.handlerThread.getLooper(), account3, folder3, emitter)
                                .obtainMessage(3, new kotlin.Pair<>(syncState2, null))
                                .sendToTarget(),
                            length
                        );
                        Iterator it = combinedRangeMap.entrySet().iterator();
                        int missedAccountCount = 0;
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            long combinedAccountId = ((Long) entry.getKey())
                                .longValue();
                            // Looks up this account's folder of the same type as the combined
                            // folder, going from the folder class to its id and back through
                            // SFolderFactory; null means the account has no such folder.
                            SFolder folderForAccount = MailDao.FOURTH_INSTANCE.getFolderByType(
                                manager3.context,
                                combinedAccountId,
                                SFolderFactory.classFor(
                                    SFolderFactory.idOf(
                                        ((SFolder) folder3.folder).getClass()
                                    )
                                )
                            );
                            Pattern pattern =
                                AccountManager2.EMAIL_PLUS_PATTERN;
                            AccountManager2 accountManager =
                                MailUtils.getAccountManager();
                            Account account4 = accountManager.getAccountById(
                                combinedAccountId
                            );
                            // An account is requested only when both its folder and its account
                            // exist and its sync interval is non-zero; anything else is counted as
                            // missed.
                            if (
                                folderForAccount != null &&
                                account4 != null &&
                                account4.getSettings().getSyncInterval() != 0
                            ) {
                                Logger2.printLog(
                                    Log.INFO,
                                    "UISyncManager",
                                    "[UISync] == request each sync account:" +
                                    combinedAccountId +
                                    "folderType:" +
                                    SFolderFactory.idOf(
                                        ((SFolder) folder3.folder).getClass()
                                    ) +
                                    " FolderName:" +
                                    folderForAccount.getName() +
                                    " start:" +
                                    ((FolderSyncRange) entry.getValue()).start +
                                    " size:" +
                                    ((FolderSyncRange) entry.getValue()).size
                                );
                                // Same three-message padding as in mode 0, applied per account:
                                // start 2 keeps its range, and start 10 with size 5 becomes 7 and
                                // 8.
                                int paddingMsgs = ((FolderSyncRange) entry.getValue()).start > 3 ? 3 : 0;
                                Looper looper2 = manager3.handlerThread.getLooper();
                                // Each account gets its own SyncHandler, yet every one is built
                                // with the combined folder, account3 and the shared emitter.
                                SyncHandler folderHandler = new SyncHandler(
                                    looper2,
                                    account3,
                                    folder3,
                                    emitter
                                );
                                AtomicBoolean historySyncPending =
                                    SyncRequester.historySyncPending;
                                // Unlike mode 0, the request uses the per-account id and folder.
                                // The account id is also passed as the emitter's folderId, which
                                // only appears in its log lines.
                                SyncHandlerHolder.instance.requestFolderSync(
                                    combinedAccountId,
                                    folderForAccount,
                                    ((FolderSyncRange) entry.getValue()).start -
                                        paddingMsgs,
                                    ((FolderSyncRange) entry.getValue()).size +
                                        paddingMsgs,
                                    new FolderProgressEmitter(
                                        folderForAccount,
                                        combinedAccountId,
                                        folderHandler,
                                        combinedAccountId,
                                        barrier,
                                        emitter
                                    )
                                );
                            } else {
                                // The zero-interval message is logged only when folder and account
                                // both exist, meaning the interval caused the skip.
                                if (folderForAccount != null && account4 != null) {
                                    Logger2.printLog(
                                        Log.INFO,
                                        "UISyncManager",
                                        "can not syncMessage zero sync interval"
                                    );
                                }
                                StringBuilder sb2 = new StringBuilder(
                                    "[UISync] == "
                                );
                                sb2.append(combinedAccountId);
                                sb2.append(
                                    " finish by not syncable == "
                                );
                                // A missing folder is logged as NULL.
                                sb2.append(
                                    folderForAccount != null
                                        ? folderForAccount.getDisplayName()
                                        : "NULL"
                                );
                                Logger2.printLog(
                                    Log.INFO,
                                    "UISyncManager",
                                    sb2.toString()
                                );
                                missedAccountCount++;
                            }
                        }
                        // If no account could be requested, the barrier is bypassed and the stream
                        // ends with the zero-interval error. For example, 3 accounts all skipped
                        // make missedAccountCount 3, equal to size 3.
                        if (missedAccountCount == combinedRangeMap.size()) {
                            SyncError error2 = new SyncError(resultCode, null);
                            emitter.onNext(new SyncResult(error2));
                            manager3.onSyncEnd(folder3, account3);
                            emitter.onComplete();
                            return;
                        }
                        // Release the barrier for every account that was skipped
                        for (int i = 0; i < missedAccountCount; i++) {
                            Logger2.printLog(
                                Log.INFO,
                                "UISyncManager",
                                "[UISync] == setEnd barrier as missed == " +
                                    missedAccountCount
                            );
                            // For example, with 4 accounts and 1 skipped, three notifications come
                            // from emitters and one from here, reaching the count of 4.
                            barrier.notifyAsync();
                        }
                        // Completion is left to the barrier's action, so the emitter stays open on
                        // return.
                        return;
                    }
                    Logger2.printLog(
                        Log.INFO,
                        "UISyncManager",
                        "[UISync] == finish by not syncable == "
                    );
                    // Same local-only fallback as mode 0, used for non-message folders or when
                    // refresh is false.
                    List messageList3 = syncState2.messages;
                    emitter.onNext(new SyncResult(4, messageList3, null));
                    manager3.onSyncEnd(folder3, account3);
                    emitter.onComplete();
                    return;
                } catch (Exception e) {
                    Logger2.printLog(
                        Log.INFO,
                        "UISyncManager",
                        "[UISync] == finish by exception == "
                    );
                    Logger2.writeCrashReport(
                        "UISyncManager",
                        "UI Sync Combined Folder Error ",
                        e
                    );
                    // onSyncEnd runs before the exception is handed to RxHelper.
                    manager3.onSyncEnd(folder3, account3);
                    RxHelper.errorOrLogSubjectIfActive(emitter, e);
                    return;
                }
        }
    }
}
