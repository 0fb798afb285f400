/*
 * Base for data-access classes that sends every database call through executeWithRetry. Each
 * public instance helper wraps its arguments in an Operation subclass and runs it, retrying while
 * SQLite reports a lock. A shared counter gives each top-level call an id, and a shared map
 * records how many retries that id has used. Results come back as Object and are cast by the
 * helpers, and null insert, update and delete results become -1 or 0.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteTableLockedException;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.Logger2;
import operation.Operation;

public abstract class AbstractDAO {
    /**
     * Guards only the check-and-reset of counter below; the database operation itself runs outside
     * this lock.
     */
    public static final Object LOCK = new Object();
    /**
     * Retry count per call id; an entry exists from the first attempt until success or the final
     * rethrow.
     */
    public static final ConcurrentHashMap<Long, Integer> recursionCounts = new ConcurrentHashMap<>();
    public static final AtomicLong counter = new AtomicLong(0);

    public static Object execute(Operation method, SQLiteDatabase db) {
        return executeWithRetry(method, db, false, 0);
    }

    public static Object executeWithRetry(Operation method, SQLiteDatabase db, boolean isRecursive, long id) {
        synchronized (LOCK) {
            // Wraps the counter back to 0 once it passes 30000, so the next top-level call gets id
            // 1 again.
            if (AbstractDAO.counter.get() > 30000) {
                Logger2.printLog(Log.INFO, "AbstractDAO", "AtomicLong's value is too high, so set 0");
                AbstractDAO.counter.set(0);
            }
        }

        int count;
        if (!isRecursive) {
            // A top-level call takes a fresh id and starts at zero retries, while a retry reuses
            // its caller's id.
            id = AbstractDAO.counter.incrementAndGet();
            count = 0;
            recursionCounts.put(id, 0);
        } else {
            // count is the number of retries made including this one: 1 on the first retry.
            count = recursionCounts.get(id) + 1;
            recursionCounts.put(id, count);
        }

        if (isRecursive) {
            String errorMsg = "";
            errorMsg += "method=" + method + "\nisRecursive=" + true + "\nid=" + id + "\ncount=" + recursionCounts.get(id);
            Logger2.printLog(Log.DEBUG, "AbstractDAO", errorMsg);
        }

        try {
            Object retVal = method.execute(db);

            if (isRecursive) {
                Logger2.printLog(Log.DEBUG, "AbstractDAO", "id=" + id + " retry success!!");
            }
            recursionCounts.remove(id);

            return retVal;
        } catch (SQLiteException e) {
            // A lock error is recognised by its exception type or by its message text, and only
            // lock errors are retried. Any other SQLiteException is reported and rethrown at once.
            if (e instanceof SQLiteDatabaseLockedException ||
                    e instanceof SQLiteTableLockedException ||
                    (e.getMessage() != null && e.getMessage().contains("database is locked"))) {
                // Up to five retries, 50 ms apart, before the lock error is rethrown.
                if (count < 5) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        // don't care
                    }
                    // The retry recurses with the same id, and each level increments the stored
                    // count. The attempt that fails with count 5 rethrows, so a call makes at most
                    // six attempts.
                    return executeWithRetry(method, db, true, id);
                } else {
                    Logger2.printLog(Log.DEBUG, "AbstractDAO", "end recursion - fail");
                    recursionCounts.remove(id);
                    throw e;
                }
            } else {
                Logger2.writeCrashReport("AbstractDAO", "occurred a SQLiteException. but it's not issue about locked exception.", e);
                recursionCounts.remove(id);
                throw e;
            }
        }
    }

    public final Cursor query(SQLiteDatabase db, String table, String columns[],
                           String selection, String selectionArgs[], String orderBy) {
        Operation method = new QueryOperation(this, table, columns,
                selection, selectionArgs, orderBy);
        return (Cursor) execute(method, db);
    }

    public final Cursor rawQuery2(SQLiteDatabase db, String sql, String[] selectionArgs) {
        // Adds a trailing semicolon when one is missing; for example, "select 1" becomes "select
        // 1;".
        if (!sql.endsWith(";")) {
            sql = sql + ";";
        }
        Operation method = new RawQueryOperation(this, sql, selectionArgs);
        return (Cursor) execute(method, db);
    }

    public final long insert(SQLiteDatabase db, String table, ContentValues values) {
        Long result = (Long) execute(new InsertOrDeleteOperation(this, table,
                null, values, 0), db);
        // A null result maps to -1, the value SQLiteDatabase.insert uses to signal failure.
        return result == null ? -1 : result;
    }

    public final int update(SQLiteDatabase db, String table, ContentValues values,
                         String whereClause, String[] whereArgs) {
        Integer result = (Integer) execute(new UpdateOperation(this, table,
                values, whereClause, whereArgs), db);
        return result == null ? 0 : result;
    }

    public final int delete(SQLiteDatabase db, String table, String whereClause,
                         String[] whereArgs) {
        // Operation code 1 selects delete in InsertOrDeleteOperation, which takes the where clause
        // in its nullColumnHack slot and the arguments as valuesOrArgs.
        Integer result = (Integer) execute(new InsertOrDeleteOperation(this, table,
                whereClause, whereArgs, 1), db);
        return result == null ? 0 : result;
    }

    public final SQLiteDatabase getReadableDatabase(Context context) {
        // Opening the database goes through the same retry path. The db argument is null because
        // DatabaseOpenOperation ignores it, and code 1 asks for a readable database while 0 asks
        // for a writable one.
        return (SQLiteDatabase) execute(new DatabaseOpenOperation(this, context, 1), null);
    }

    public final SQLiteDatabase getWritableDatabase(Context context) {
        return (SQLiteDatabase) execute(new DatabaseOpenOperation(this, context, 0), null);
    }
}
