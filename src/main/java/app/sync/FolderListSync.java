/*
 * Sync step that, for one account, replays pending history silently. Unless the sync manager has
 * been canceled by then, it notifies the manager that the account changed. Start and finish are
 * logged around the work in a finally block, so the finish line appears on every exit, including
 * early returns and exceptions. The emitter argument is not used.
 */
package app.sync;

import android.util.Log;
import android.content.Context;

import app.cinnamon.inline.SyncHandlerParam;
import io.reactivex.ObservableEmitter;
import app.ui.Logger2;

import mail.sync3.AbstractSyncManager;
import mail.sync3.SyncManager;

import net.daum.android.mail.legacy.model.Account;

public final class FolderListSync extends SyncObservable {
    @Override // app.sync.SyncObservable
    public final void startSyncManager(ObservableEmitter<android.os.Message> syncCallback) {
        try {
            Logger2.printLog(Log.INFO, "FolderListSync", "FolderListSyncObservable start " + getAccountTag());
            SyncManager syncManager = this.syncManager;
            // With no manager there is nothing to sync; the finally block still logs finish.
            if (syncManager == null) {
                return;
            }
            syncManager.syncHistorySilently();
            boolean canceled;
            // The field is re-read and null-checked under this object's lock before the cancel
            // flag is read.
            synchronized (this) {
                SyncManager syncManager2 = this.syncManager;
                if (syncManager2 == null) {
                    return;
                }
                canceled = ((AbstractSyncManager) syncManager2).isCanceled();
            }
            // A canceled manager skips the account-changed call and falls through to the finish
            // log.
            if (!canceled) {
                this.syncManager.onAccountChanged(this.account);
                return;
            }
        } finally {
            Logger2.printLog(Log.INFO, "FolderListSync", "FolderListSyncObservable finish " + getAccountTag());
        }
    }

    public FolderListSync(Context context, Account account, SyncHandlerParam syncHandlerParam) {
        super(context, account, syncHandlerParam);
    }
}
