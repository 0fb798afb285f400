/*
 * Mutable record of one keyword row, filled by column name from the current cursor row, or left at
 * default values by the empty constructor; a missing column makes the cursor constructor throw.
 */
package app.dao;

import android.database.Cursor;

public final class KeywordRecord {
    public long id;
    public long accountId;
    public int type;
    public String keyword;

    public KeywordRecord(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        keyword = cursor.getString(cursor.getColumnIndexOrThrow("keyword"));
    }

    public KeywordRecord() {}
}
