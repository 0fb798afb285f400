/*
 * Holds an IMAP push session for an account. It syncs history silently, creates an
 * IdleAbortThreadHelper under idleLock and hands it to syncPush. setCanceled uses that same helper
 * to abort a push that is still blocking on another thread. Cancellation is checked before each
 * step.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.sync.thread.IdleAbortThreadHelper;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public class ImapPushObservable extends SyncObservable<Message> {
    /**
     * idleLock guards idleAbortHelper between the sync thread and setCanceled; it is also passed
     * to the helper itself.
     */
    Object idleLock = new Object();
    IdleAbortThreadHelper idleAbortHelper = null;

    public ImapPushObservable(Context context, Account account, SyncHandlerParam param, ReentrantReadWriteLock lock) {
        super(context, account, param, lock);
    }

    @Override
    public void sync(Subscriber<? super Message> subscriber) throws MessagingException, HistoryException {
        try {
            LogUtils.d("SyncObservable", "[IMAP-PUSH] ImapPushObservable start " + getOwnerInfo());
            if(syncer != null) {
                if(!isCanceled()) {
                    syncer.syncHistorySilently(lock);
                }
                if(!isCanceled()){

                    synchronized (idleLock){
                        idleAbortHelper = new IdleAbortThreadHelper(idleLock);
                    }
                    // A cancel that came before the helper was stored found nothing to abort, so
                    // this check keeps syncPush from starting in that case.
                    if(!isCanceled()) {
                        syncer.syncPush(lock, idleAbortHelper);
                    }
                }
            }
        } finally {
            LogUtils.d("SyncObservable", "[IMAP-PUSH] ImapPushObservable finish " + getOwnerInfo());
        }
    }

    @Override
    public synchronized void setCanceled() {
        super.setCanceled();

        // The helper is null until sync reaches the push step; before that, the canceled flag
        // alone stops the work.
        synchronized (idleLock) {
            if(idleAbortHelper != null) {
                idleAbortHelper.abort();
            }
        }
    }
}
