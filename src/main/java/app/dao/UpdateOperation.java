/*
 * Operation that updates the rows of one table that match a where clause and returns the number of
 * rows changed, which AbstractDAO.update turns into 0 when it is null.
 */
package app.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import operation.Operation;

public final class UpdateOperation extends Operation {

    public final ContentValues values;

    public final String table;

    public final String whereClause;

    public final String[] whereArgs;

    public UpdateOperation(AbstractDAO dao, String table, ContentValues values,
                           String whereClause, String[] whereArgs) {
        super(dao);

        this.table = table;
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        // A null whereClause updates every row, as SQLiteDatabase.update does.
        return getDatabase(db).update(table, values, whereClause, whereArgs);
    }
}
