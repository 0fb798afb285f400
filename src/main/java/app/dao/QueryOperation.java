/*
 * Operation that runs a structured query on one table and returns the resulting cursor.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

import operation.Operation;

public final class QueryOperation extends Operation {
    public final String table;
    public final String[] columns;
    public final String selection;
    public final String[] selectionArgs;
    public final String groupBy;
    public final String having;
    public final String orderBy;

    public QueryOperation(AbstractDAO dao, String table, String columns[],
                          String selection, String selectionArgs[], String orderBy) {
        super(dao);

        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        // The constructor fixes groupBy and having to null, so callers can only filter and order
        // the rows.
        this.groupBy = null;
        this.having = null;
        this.orderBy = orderBy;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        return getDatabase(db).query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }
}
