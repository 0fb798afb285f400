/*
 * Runs a full mail sync for one account as a SyncObservable step: a silent history sync, then the
 * main sync under lockPrcess with stateLock, then message-space optimisation, then an optional
 * new-mail notification. The sync can stop early if no sync manager exists or the step was
 * cancelled after the history sync. Connection-closed errors from the main sync are retried once
 * per instance, using the retried flag.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.FolderClosedException;
import javax.mail.MessagingException;
import javax.mail.StoreClosedException;

import net.daum.android.solmail.command.MessageSpaceOptimizeCommand;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public class AllSyncObservable extends SyncObservable<Message> {
    /**
     * Set on the first FolderClosedException or StoreClosedException and never reset here, so one
     * instance retries at most once over its whole life. A second failure is rethrown.
     */
    boolean retried = false;

    public AllSyncObservable(Context context, Account account, SyncHandlerParam syncParam, ReentrantReadWriteLock stateLock) {
        super(context, account, syncParam, stateLock);
    }

    @Override
    public void sync(Subscriber<? super Message> injectedSubscriber) throws MessagingException, HistoryException {
        try {
            LogUtils.i("SyncObservable", "AllSyncObservable start " + getOwnerInfo());
            if (syncManager == null) {
                return;
            }
            // History runs first so that a cancel requested meanwhile can skip the heavier sync
            // below.
            syncManager.syncHistorySilently(stateLock);
            if (isCanceled()) {
                return;
            }
            // retry once when the folder or store connection was closed
            CommonUtils.lockPrcess(stateLock, () -> {
                try {
                    syncManager.sync();
                } catch (FolderClosedException e) {
                    if (!retried) {
                        retried = true;
                        // The retry is not guarded, so if it fails for any reason, that exception
                        // leaves the lambda.
                        syncManager.sync();
                    } else {
                        throw e;
                    }
                } catch (StoreClosedException e) {
                    if (!retried) {
                        retried = true;
                        syncManager.sync();
                    } else {
                        throw e;
                    }
                }
                return null;
            });
            // Failures in space optimisation are only printed, so they never keep the notification
            // step below from running.
            try {
                new MessageSpaceOptimizeCommand(context, account).action(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Notifies only for non-Daum accounts whose model asks for it; subscribers get an
            // update only when the notifier reports that it posted something.
            if (!account.isDaum() && syncParam.getModel().isNotifyNewMail()) {
                if (MessageNotifier.notifyNewMessage(context, account)) {
                    sendMessageUpdated(injectedSubscriber);
                }
            }
        } finally {
            LogUtils.i("SyncObservable", "AllSyncObservable finish " + getOwnerInfo());
        }
    }
}
