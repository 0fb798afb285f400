/*
 * Refreshes an account's folder list: a silent history sync first, then syncFolder, both passed
 * stateLock. It stops early when no sync manager exists or when the step was cancelled between the
 * two calls.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public class FolderListSyncObservable extends SyncObservable<Message> {

    public FolderListSyncObservable(Context context, Account account, SyncHandlerParam syncParam, ReentrantReadWriteLock stateLock) {
        super(context, account, syncParam, stateLock);
    }

    @Override
    public void sync(Subscriber<? super Message> injectedSubscriber) throws MessagingException, HistoryException {
        try {
            LogUtils.i("SyncObservable", "FolderListSyncObservable start " + getOwnerInfo());
            if (syncManager == null) {
                return;
            }
            // History is synced before the folder list so a cancel can take effect between the two
            // steps.
            syncManager.syncHistorySilently(stateLock);
            if (isCanceled()) {
                return;
            }
            syncManager.syncFolder(account, stateLock);
        } finally {
            LogUtils.i("SyncObservable", "FolderListSyncObservable finish " + getOwnerInfo());
        }
    }
}
