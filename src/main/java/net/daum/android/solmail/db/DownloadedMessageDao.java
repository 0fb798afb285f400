/*
 * Records, per account, the POP3 uids already downloaded in DOWNLOADED_MESSAGE together with a
 * failure counter, so fetching can skip known messages and track retries. Every method works on a
 * database passed in by the caller, so calls can share one transaction.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadedMessageDao extends AbstractDAO {

    private static DownloadedMessageDao instance = new DownloadedMessageDao();

    private DownloadedMessageDao() {

    }

    public static DownloadedMessageDao getInstance() {
        return instance;
    }

    /**
     * Counts matching rows, so any number of duplicates still gives true; false when the cursor
     * has no row.
     */
    public boolean exists(SQLiteDatabase db, long accountId, String pop3Uid) {
        Cursor cursor = null;
        try {
            cursor = query(db,
                    "DOWNLOADED_MESSAGE",
                    new String[]{"count(*)"},
                    "account_id=? and pop3_uid=?",
                    new String[]{String.valueOf(accountId), pop3Uid},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return (count > 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns 0 both when the row's counter is 0 and when no row exists, so callers cannot tell
     * the two apart.
     */
    public int getFailCount(SQLiteDatabase db, long accountId, String pop3Uid) {
        Cursor cursor = null;
        try {
            cursor = query(db,
                    "DOWNLOADED_MESSAGE",
                    new String[]{"fail_count"},
                    "account_id=? and pop3_uid=?",
                    new String[]{String.valueOf(accountId), pop3Uid},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Changes only an existing row; if insert was never called for this account and uid, no row is
     * updated and the count is not stored.
     */
    public void updateFailCount(SQLiteDatabase db, long accountId, String pop3Uid, int failCount) {
        ContentValues values = new ContentValues();
        values.put("fail_count", failCount);
        update(db,
                "DOWNLOADED_MESSAGE",
                values,
                "account_id=? and pop3_uid=?",
                new String[]{String.valueOf(accountId), pop3Uid});
    }

    /**
     * 받은 메시지를 중복체크하기 위해 DB에 넣는다
     */
    public long insert(SQLiteDatabase db, long accountId, String pop3Uid) {
        // Throws on failure rather than returning -1; on success the new row id is returned.
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("pop3_uid", pop3Uid);
        return insertOrThrow(db, "DOWNLOADED_MESSAGE", null, values);
    }

    /**
     * The in argument is a comma-separated placeholder list such as "?,?", and args must hold one
     * account id for each placeholder; the upgrade migration calls it this way.
     */
    public void deleteAllByAccounts(SQLiteDatabase db, String in, String[] args) {
        delete(db, "DOWNLOADED_MESSAGE", "account_id in (" + in + ")", args);
    }

}
