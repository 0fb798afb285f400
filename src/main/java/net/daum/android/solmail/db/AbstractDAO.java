/*
 * Gives DAO subclasses wrappers around SQLite opens, queries, inserts, updates, deletes and raw
 * SQL, each run through one shared retry loop. A wrapped call first swaps in a fresh handle if its
 * database was closed, then runs. When SQLite reports a locked database or table the loop sleeps
 * 50 ms and tries again, up to five retries, tracking each request's retry count in a static map
 * keyed by request id. Other SQLite errors are reported and rethrown unless the call's flag
 * enables retry on any error.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteTableLockedException;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.LogUtils;

public class AbstractDAO {
    private static final String logTag = AbstractDAO.class.getSimpleName();
    /**
     * Guards only the counter check and reset; the increment itself is atomic.
     */
    private static final Object lock = new Object();
    /**
     * Maps a request id to the number of retries made so far; an entry lives from the first
     * attempt until success or the final throw.
     */
    private static final Map<Long, Integer> retryCounts = new ConcurrentHashMap<Long, Integer>();
    /**
     * Source of request ids, wrapped back to 0 once it passes 30000.
     */
    private static final AtomicLong requestIdCounter = new AtomicLong(0);

    protected DatabaseHelper getDatabaseHelper(Context context) {
        return DatabaseHelper.getInstance(context);
    }

    public SQLiteDatabase getWritableDatabase(final Context context) {
        // Opening goes through the retry loop too, so a lock hit while opening is retried; the
        // database argument is unused here.
        return executeWithRetry(new SQLExecute<SQLiteDatabase>() {
            public SQLiteDatabase execute(SQLiteDatabase database) {
                return getDatabaseHelper(context).getWritableDatabase();
            }
        }, null, false);
    }

    public SQLiteDatabase getReadableDatabase(final Context context) {
        return executeWithRetry(new SQLExecute<SQLiteDatabase>() {
            public SQLiteDatabase execute(SQLiteDatabase database) {
                return getDatabaseHelper(context).getReadableDatabase();
            }
        }, null, false);
    }

    protected Cursor rawQuery(SQLiteDatabase db, final String sql, final String[] selectionArgs) {
        return rawQuery(db, sql, selectionArgs, false);
    }

    protected Cursor rawQuery(SQLiteDatabase db, final String sql, final String[] selectionArgs, boolean isRecursive) {
        // Adds a closing semicolon only when missing, so "SELECT 1" runs as "SELECT 1;".
        final String terminatedSql = sql.endsWith(";") ? sql : sql + ";";
        return executeWithRetry(new ReopeningSQLExecute<Cursor>() {
            public Cursor execute(SQLiteDatabase database) {
                return reopenIfClosed(database).rawQuery(terminatedSql, selectionArgs);
            }
        }, db, isRecursive);
    }

    protected int update(SQLiteDatabase db, final String table, final ContentValues values, final String whereClause,
            final String[] whereArgs) {
        return update(db, table, values, whereClause, whereArgs, false);
    }

    protected int update(SQLiteDatabase db, final String table, final ContentValues values, final String whereClause,
            final String[] whereArgs, boolean isRecursive) {
        Integer result = executeWithRetry(new ReopeningSQLExecute<Integer>() {
            public Integer execute(SQLiteDatabase database) {
                return reopenIfClosed(database).update(table, values, whereClause, whereArgs);
            }
        }, db, isRecursive);
        // A null result is reported as 0 rows.
        return result == null ? 0 : result;
    }

    protected long insertOrThrow(SQLiteDatabase db, final String tableName, final String nullColumnHack,
            final ContentValues initialValues) throws SQLException {
        return insertOrThrow(db, tableName, nullColumnHack, initialValues, false);
    }

    protected long insertOrThrow(SQLiteDatabase db, final String table, final String nullColumnHack,
            final ContentValues values, boolean isRecursive) throws SQLException {
        Long result = executeWithRetry(new ReopeningSQLExecute<Long>() {
            public Long execute(SQLiteDatabase database) {
                return reopenIfClosed(database).insertOrThrow(table, nullColumnHack, values);
            }
        }, db, false);
        // A null result maps to -1, the value SQLiteDatabase.insert uses for failure.
        return result == null ? -1 : result;
    }

    protected int delete(SQLiteDatabase db, final String table, final String whereClause, final String[] whereArgs) {
        return delete(db, table, whereClause, whereArgs, false);
    }

    protected int delete(SQLiteDatabase db, final String table, final String whereClause, final String[] whereArgs,
            boolean isRecursive) {
        Integer result = executeWithRetry(new ReopeningSQLExecute<Integer>() {
            public Integer execute(SQLiteDatabase database) {
                return reopenIfClosed(database).delete(table, whereClause, whereArgs);
            }
        }, db, false);
        return result == null ? 0 : result;
    }

    protected Cursor query(SQLiteDatabase db, final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        return query(db, table, columns, selection, selectionArgs, groupBy, having, orderBy, false);
    }

    protected Cursor query(SQLiteDatabase db, final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            boolean isRecursive) {
        return executeWithRetry(new ReopeningSQLExecute<Cursor>() {
            public Cursor execute(SQLiteDatabase database) {
                return reopenIfClosed(database).query(table, columns, selection, selectionArgs, groupBy, having,
                        orderBy);
            }
        }, db, false);
    }

    protected Cursor query(SQLiteDatabase db, final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            final String limit) {
        return query(db, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, false);
    }

    protected Cursor query(SQLiteDatabase db, final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            final String limit, boolean isRecursive) {
        return executeWithRetry(new ReopeningSQLExecute<Cursor>() {
            public Cursor execute(SQLiteDatabase database) {
                return reopenIfClosed(database).query(table, columns, selection, selectionArgs, groupBy, having,
                        orderBy, limit);
            }
        }, db, false);
    }

    protected void execSQL(SQLiteDatabase db, final String sql, final Object[] bindArgs) throws SQLException {
        execSQL(db, sql, bindArgs, false);
    }

    protected void execSQL(SQLiteDatabase db, final String sql, final Object[] bindArgs, boolean isRecursive)
            throws SQLException {
        executeWithRetry(new ReopeningSQLExecute<Object>() {
            public Object execute(SQLiteDatabase database) {
                // Returns null because execSQL has no result.
                reopenIfClosed(database).execSQL(sql, bindArgs);
                return null;
            }
        }, db, false);
    }

    interface SQLExecute<T> {
        /**
         * One database action; its argument is the handle to act on, and it is null for opens.
         */
        public T execute(SQLiteDatabase database);
    }

    abstract class ReopeningSQLExecute<T> implements SQLExecute<T> {
        protected final SQLiteDatabase reopenIfClosed(SQLiteDatabase database) {
            // A handle closed elsewhere is replaced by a fresh one of the same kind, fetched
            // through the application context; an open or null handle is used as is.
            if (database != null && !database.isOpen()) {
                return database.isReadOnly() ? getReadableDatabase(MailApplication.getInstance()) :
                        getWritableDatabase(MailApplication.getInstance());
            }
            return database;
        }
    }

    private static <T> T executeWithRetry(final SQLExecute<T> method, final SQLiteDatabase database,
            boolean isRecursive) {
        // Each outside call starts a new request with id 0, to be replaced; the caller's flag is
        // passed as anyExceptions, so true makes every SQLiteException retryable.
        return executeWithRetry(method, database, false, 0, isRecursive);
    }
    
    // retries up to 5 times, 50ms apart, while the database is locked
    // (or on any SQLiteException when anyExceptions is set)
    private static <T> T executeWithRetry(final SQLExecute<T> method, final SQLiteDatabase database,
            boolean isRecursive, long id, boolean anyExceptions) {
        // The check and reset run together under the lock, keeping ids within about 0 to 30000.
        synchronized (lock) {
            // AtomicLong값이 30000을 넘으면 0부터 다시 시작되도록 처리
            if (requestIdCounter.get() > 30000L) {
                LogUtils.i(logTag, "AtomicLong's value is too high, so set 0");
                requestIdCounter.set(0);
            }
        }
        int count = 0;
        // count is 0 on the first attempt; shouldRetry starts from anyExceptions and is set true
        // by a lock error.
        boolean shouldRetry = anyExceptions;
        if (!isRecursive) {
            // A first attempt takes a fresh id and registers it with zero retries.
            id = requestIdCounter.incrementAndGet();
            retryCounts.put(id, 0);
        } else {
            // count is the number of retries made including this attempt: 1 on the first retry,
            // rising by one each time.
            count = retryCounts.get(id) + 1;
            retryCounts.put(id, count);
        }
        if (isRecursive) {
            LogUtils.d(logTag, "method=" + method + "\n" + "isRecursive=" + isRecursive
                + "\nid=" + id + "\ncount=" + retryCounts.get(id));
        }
        
        try {
            T result = method.execute(database);
            if (isRecursive) {
                LogUtils.d(logTag, "id=" + id + " retry success!!");
            }
            // Success removes the id's entry so the map does not grow.
            retryCounts.remove(id);
            return result;
        } catch (SQLiteException e) {
            // Lock errors are recognised by type on API 11 and above, where those exception
            // classes exist, and by message text otherwise.
            if ((Build.VERSION.SDK_INT >= 11 &&
                    (e instanceof SQLiteDatabaseLockedException
                            || e instanceof SQLiteTableLockedException))
                    || (e.getMessage() != null && e.getMessage().contains("database is locked"))) {
                shouldRetry = true;
            } else {
                // Non-lock errors are reported even when anyExceptions will retry them.
                LogUtils.makeCrashReport(logTag,
                    "occurred a SQLiteException. but it's not issue about locked exception.", e);
            }
            if (!shouldRetry) {
                // Errors that should not be retried drop the entry and propagate unchanged.
                retryCounts.remove(id);
                throw e;
            } else if (count >= 5) {
                LogUtils.d(logTag, "end recursion - fail");
                // Worked: the first attempt runs with count 0 and retries run with counts 1 to 5,
                // so a lock that never clears gives six attempts and about 250 ms of sleep before
                // this throw.
                retryCounts.remove(id);
                throw e;
            } else {
                try {
                    // An interrupt only shortens the wait; the retry still happens.
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
                // Recursion reuses the same id so the stored count keeps rising; anyExceptions is
                // carried through unchanged.
                return executeWithRetry(method, database, true, id, anyExceptions);
            }
        }
    }
    
}
