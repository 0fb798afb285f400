/*
 * Decides whether an account's queued history should be replayed. It reads the oldest HISTORY row
 * for the account id and asks the sync manager to replay history only when such a row exists and
 * the account is not flagged for many authentication failures. Otherwise it logs a warning with
 * the current fail count. Start and finish are logged in a finally block that runs on every exit,
 * and the emitter argument is not used.
 */
package app.sync;

import android.util.Log;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cinnamon.inline.SyncHandlerParam;
import app.dao.AbstractDAO;
import app.dao.MailDao;
import io.reactivex.ObservableEmitter;
import app.ui.Logger2;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SHistory;

public final class HistorySync extends SyncObservable {
    @Override // app.sync.SyncObservable
    public final void startSyncManager(ObservableEmitter<android.os.Message> syncCallback) {
        Account account = this.account;
        try {
            Logger2.printLog(Log.INFO, "HistorySyncObservable", "HistorySyncObservable start " + getAccountTag());
            // Without a manager the database is not queried; only the finish line is logged.
            if (this.syncManager == null) {
                return;
            }
            AbstractDAO abstractDAO = MailDao.FIFTH_INSTANCE;
            SQLiteDatabase database = abstractDAO.getReadableDatabase(this.context);
            SHistory historyFromCursor = null;
            // Limited to one row ordered by ascending _id, so the loop runs at most once and keeps
            // the oldest entry; try-with-resources closes the cursor even if parsing throws.
            try (Cursor cursorQuery = abstractDAO.query(database, "HISTORY", MailDao.HISTORY_COLUMNS, "account_id=? order by _id asc limit 1", new String[]{String.valueOf(account.getId())}, null)) {
                if (cursorQuery.moveToFirst()) {
                    do {
                        historyFromCursor = MailDao.historyFromCursor(cursorQuery);
                    } while (cursorQuery.moveToNext());
                }
            }
            // The history row is only tested for presence; the manager's syncHistory call decides
            // what to replay.
            if (historyFromCursor == null || account.isManyAuthenticationFailed()) {
                Logger2.printLog(Log.WARN, "HistorySyncObservable", "HistorySyncObservable No History or Auth failed account(" + account.getSettings().getAuthFailCount() + ")");
            } else {
                this.syncManager.syncHistory();
            }
        } finally {
            Logger2.printLog(Log.INFO, "HistorySyncObservable", "HistorySyncObservable finish " + getAccountTag());
        }
    }

    public HistorySync(Context context, Account account, SyncHandlerParam syncHandlerParam) {
        super(context, account, syncHandlerParam);
    }
}
