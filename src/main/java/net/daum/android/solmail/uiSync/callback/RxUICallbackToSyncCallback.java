/*
 * Turns batches of SyncUIEvent into calls on a SyncCallback, handling each event of a batch in
 * order, so one batch can fire several callbacks. It keeps the subscription handed to it through
 * setSubscription and removes it from a shared CompositeSubscription2 when the stream ends. Errors
 * from the stream itself are sorted into timeout and unknown SyncError codes. Errors that arrive
 * as events are forwarded unless marked ignorable.
 */
package net.daum.android.solmail.uiSync.callback;

import java.util.List;
import java.util.concurrent.TimeoutException;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.SyncUIEvent;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.uiSync.manager.model.FolderSyncModel;
import net.daum.android.solmail.util.CompositeSubscription2;
import net.daum.android.solmail.util.LogUtils;

import rx.Observer;
import rx.Subscription;

/**
 * Class for transform Sync event info(start,download,progress,complete,error) to fixed callback for UI
 */
public class RxUICallbackToSyncCallback implements Observer<List<SyncUIEvent>> {
    Account account;
    UISyncManager.SyncCallback callback;
    /**
     * Stays null until setSubscription is called after subscribing; while null, the terminal
     * methods leave the composite untouched.
     */
    Subscription subscription;
    FolderSyncModel folderSyncModel;
    CompositeSubscription2 compositeSubscription;


    public RxUICallbackToSyncCallback(FolderSyncModel folderSyncModel, Account account, CompositeSubscription2 compositeSubscription, UISyncManager.SyncCallback callback) {
        this.account = account;
        this.callback = callback;
        this.subscription = null;
        this.folderSyncModel = folderSyncModel;
        this.compositeSubscription = compositeSubscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void onCompleted() {
        // Completion only detaches the subscription from the composite; the callback gets no
        // signal here.
        if (this.subscription != null) {
            compositeSubscription.remove(this.subscription);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.exception("RxCallbackToSyncCallback", LogUtils.getMaskedEmail(account.getEmail()) + " class name:" + (subscription != null ? subscription.getClass() : null), e);

        // A TimeoutException becomes SYNC_TIMEOUT, and every other throwable becomes
        // SYNC_UNKNOWN_ERROR.
        if (e instanceof TimeoutException) {
            callback.onSyncError(new SyncError(SyncError.Code.SYNC_TIMEOUT, e));
        } else {
            callback.onSyncError(new SyncError(SyncError.Code.SYNC_UNKNOWN_ERROR, e));
        }
        // The subscription is unsubscribed first if still live, then removed from the composite.
        if (this.subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        if (this.subscription != null)
            compositeSubscription.remove(this.subscription);
    }

    @Override
    public void onNext(List<SyncUIEvent> syncEvents) {
        for (SyncUIEvent event : syncEvents) {
            switch (event.mEvent) {
                case EVENT_LOCAL: {
                    LogUtils.v("RxCallbackToSyncCallback", "[UISync] Local");
                    callback.onQueryDone(event.mList, event.mData);
                    break;
                }
                case EVENT_PROGRESS: {
                    LogUtils.v("RxCallbackToSyncCallback", "[UISync] Progress");
                    callback.onSyncProgress(event.mList, event.mData);
                    break;
                }
                // Download progress is only logged; the callback receives nothing for it.
                case EVENT_DOWNLOAD: {
                    LogUtils.v("RxCallbackToSyncCallback", "[UISync] Download current:" + event.progressCurrent + "/" + event.progressTotal);
                    break;
                }
                case EVENT_SYNC_DONE: {
                    LogUtils.i("RxCallbackToSyncCallback", "[UISync] EVENT_SYNC_DONE:" + event.mList.size());
                    callback.onSyncDone(event.mList, event.mData);
                    break;
                }
                // Produces no callback at all.
                case EVENT_SYNC_NOP: {
                    LogUtils.d("RxCallbackToSyncCallback", "[UISync] NOP for POP3 do nothing");
                    break;
                }
                case EVENT_SYNC_ERROR: {
                    // Ignorable errors, such as a cancelled sync, are logged as warnings and never
                    // reach onSyncError.
                    if(event.error.code == SyncError.Code.SYNC_ERROR_IGNORE) {
                        LogUtils.w("RxCallbackToSyncCallback", "[UISync] sync was canceled or ignored code:" + event.error.code);
                    } else {
                        LogUtils.e("RxCallbackToSyncCallback", "[UISync] Error code:" + event.error);
                        callback.onSyncError(event.error);
                    }
                    break;
                }
            }
        }
    }
}
