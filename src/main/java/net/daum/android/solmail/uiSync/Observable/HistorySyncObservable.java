/*
 * Runs only the history part of a sync. If a syncer exists, the history database holds a record
 * for this account, and the account has fewer than five auth failures, it syncs history under the
 * shared lock and tells the subscriber that data was updated. Otherwise it logs a warning and
 * sends nothing.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.MessagingException;

import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public class HistorySyncObservable extends SyncObservable<Message> {
    public HistorySyncObservable(Context context, Account account, SyncHandlerParam param, ReentrantReadWriteLock lock) {
        super(context, account, param, lock);
    }

    @Override
    public void sync(Subscriber<? super Message> subscriber) throws HistoryException, MessagingException {
        try {
            LogUtils.i("SyncObservable", "HistorySyncObservable start " + getOwnerInfo());
            if(syncer != null) {
                SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(context);
                // Auth failure counts 0 to 4 let the sync run; at 5 or more the account is skipped
                // until the count drops.
                if(HistoryDAO.getInstance().getHistory(db, account.getId()) != null && account.getSettings().getAuthFailCount() < 5) {
                    syncer.syncHistory(lock);
                    sendMessageUpdated(subscriber);
                } else {
                    LogUtils.w("SyncObservable", "HistorySyncObservable No History or Auth failed account("+ account.getSettings().getAuthFailCount()+")");
                }
            }
        } finally {
            LogUtils.i("SyncObservable", "HistorySyncObservable finish " + getOwnerInfo());
        }
    }
}
