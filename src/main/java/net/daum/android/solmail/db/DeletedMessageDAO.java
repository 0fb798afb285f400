/*
 * Keeps, per local message id, the server uid of a deleted message in DELETED_MESSAGE, through one
 * eagerly created instance over the AbstractDAO helpers.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeletedMessageDAO extends AbstractDAO {

    private static DeletedMessageDAO instance = new DeletedMessageDAO();

    private DeletedMessageDAO() {

    }

    public static DeletedMessageDAO getInstance() {
        return instance;
    }

    /**
     * Returns -1 when no row exists for the message, and the first row's uid if there are several.
     */
    public long getUid(Context context, long messageId) {
        SQLiteDatabase db = getReadableDatabase(context);
        Cursor cursor = null;
        try {
            cursor = query(db,
                    "DELETED_MESSAGE",
                    new String[]{"uid"},
                    "message_id=?",
                    new String[]{String.valueOf(messageId)},
                    null,
                    null,
                    null);

            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the caller's database so the insert can join an open transaction; a failed insert
     * throws instead of returning -1.
     */
    public void insert(SQLiteDatabase db, long messageId, long uid) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("uid", uid);
        insertOrThrow(db, "DELETED_MESSAGE", null, values);
    }

    /**
     * Opens the writable database itself and removes every row for that message id.
     */
    public void delete(Context context, long messageId) {
        SQLiteDatabase db = getWritableDatabase(context);
        delete(db,
                "DELETED_MESSAGE",
                "message_id=?",
                new String[]{String.valueOf(messageId)});
    }

}
