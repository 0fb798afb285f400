/*
 * An Rx subscription whose unsubscribe cancels the sync work behind it by flagging both the
 * observable and the sync manager as canceled, then recording its own state. It also reports
 * itself unsubscribed once the manager is destroyed or canceled, even if unsubscribe was never
 * called.
 */
package net.daum.android.solmail.uiSync;

import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.uiSync.Observable.SyncObservable;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;
import rx.Subscription;

public class CancelableSubscription implements Subscription {
     SyncManager syncManager;
     SyncObservable syncObservable;
     Subscriber subscriber;
     /**
      * It is volatile so that a flag set by unsubscribe on one thread is seen by isUnsubscribed on
      * another.
      */
     volatile boolean unsubscribed;
    
    public CancelableSubscription(SyncObservable syncObservable, SyncManager syncManager, Subscriber subscriber) {
        super();
        this.syncManager = syncManager;
        this.syncObservable = syncObservable;
        this.subscriber = subscriber;
    }

    @Override
    public void unsubscribe() {
        LogUtils.i("SyncObservable", "[SyncObservable life] == unsubscribe sync observable " + (syncObservable != null ? syncObservable.getClass().getSimpleName() : ""));
        // Either collaborator may be null, and each is canceled only if present.
        if (syncObservable != null)
            syncObservable.setCanceled();
        if (syncManager != null)
            syncManager.setCanceled();
        unsubscribed = true;
    }
    
    @Override
    public boolean isUnsubscribed() {
        // This is false only while unsubscribe has not run and the manager, if there is one, is
        // neither destroyed nor canceled.
        return unsubscribed || (syncManager != null && (syncManager.isDestroyed() || syncManager.isCanceled()));
    }

}
