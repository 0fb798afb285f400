/*
 * Operation that runs an SQL string with positional arguments and returns the cursor;
 * AbstractDAO.rawQuery2 supplies SQL that ends in a semicolon.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

import operation.Operation;

public final class RawQueryOperation extends Operation {
    public final String sql;
    public final String[] selectionArgs;

    public RawQueryOperation(AbstractDAO dao, String sql, String[] selectionArgs) {
        super(dao);

        this.sql = sql;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        return getDatabase(db).rawQuery(sql, selectionArgs);
    }
}
