/*
 * Operation that runs either an insert or a delete on one table. The operation code chooses which
 * one runs and decides how the shared fields are read.
 */
package app.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import operation.Operation;

public final class InsertOrDeleteOperation extends Operation {

    public final String table;

    public final String nullColumnHack;

    public final Object valuesOrArgs;

    public final int operation;

    public InsertOrDeleteOperation(AbstractDAO dao, String table, String nullColumnHack,
                                   Object valuesOrArgs, int operation) {
        super(dao);

        this.operation = operation;
        this.table = table;
        this.nullColumnHack = nullColumnHack;
        this.valuesOrArgs = valuesOrArgs;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        // Code 0 inserts the ContentValues with nullColumnHack and throws on failure. Any other
        // code deletes, reusing nullColumnHack as the where clause and valuesOrArgs as its
        // String[] arguments.
        switch (operation) {
            case 0:
                return getDatabase(db).insertOrThrow(
                        table, nullColumnHack, (ContentValues) valuesOrArgs);
            default:
                return getDatabase(db).delete(
                        table, nullColumnHack, (String[]) valuesOrArgs);
        }
    }
}
