/*
 * Operation that opens the app database through DatabaseHelper.getInstance, ignoring the db passed
 * to execute.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import operation.Operation;

public final class DatabaseOpenOperation extends Operation {
    public final Context context;
    public final int type;

    public DatabaseOpenOperation(AbstractDAO dao, Context context, int type) {
        super(dao);
        this.type = type;
        this.context = context;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        Context context = this.context;
        int type = this.type;
        // Type 0 gives a writable database, and any other value gives a readable one.
        return type == 0 ? DatabaseHelper.getInstance(context).getWritableDatabase()
                : DatabaseHelper.getInstance(context).getReadableDatabase();
    }
}
