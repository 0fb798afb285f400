/*
 * Reads and writes group-address rows through Room, with every call running against the
 * RoomDatabase held in functionRepository. The constructor that takes a RoomDatabase fills the
 * other fields with an insertion adapter and statement objects built on that database.
 * deleteByAccountId and insertGroup each wrap their single write in a transaction. The all getter
 * runs a plain query and copies each cursor row into a GroupAddress.
 */
package app.mail.sync5

import callback.TrackerCallback
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import entity.GroupAddress

// Holds four values whose roles depend on the constructor that built the instance. (The two
// library constructors nothing calls, WorkManager's trackers and the defaults, are in
// ConstraintTrackersInternals.)
class ConstraintTrackers {
    /**
     * In the database constructor, this holds the RoomDatabase that every method below casts it
     * back to.
     */
    val functionRepository: Any?
    val conversationDao: Any?
    val sharedStatement: Any?
    var tracker: Any?

    constructor(functionRepository: Any?, conversationDao: Any?, sharedStatement: Any?, tracker: Any?) {
        this.functionRepository = functionRepository
        this.conversationDao = conversationDao
        this.sharedStatement = sharedStatement
        this.tracker = tracker
    }

    /**
     * The address database's group DAO: deleteByAccountId and insertGroup cast the fields to this
     * constructor's types, so calling them on an instance built any other way throws
     * ClassCastException.
     */
    constructor(database: RoomDatabase) {
        functionRepository = database
        conversationDao = TrackerCallback(this, database, 8)
        sharedStatement = ConstraintCallbackAdapter(database, 0)
        tracker = ConstraintCallbackAdapter(database, 1)
    }

    /**
     * Binds accountId to the statement's first parameter (SQLite parameters start at 1) and runs
     * it as an UPDATE or DELETE inside a transaction.
     */
    fun deleteByAccountId(accountId: Long) {
        val repository = functionRepository as RoomDatabase
        repository.beginTransaction()
        val pool = sharedStatement as SharedSQLiteStatement
        val statement: SupportSQLiteStatement = pool.acquire()
        statement.bindLong(1, accountId)
        repository.assertNotSuspendingTransaction()
        try {
            // If this throws, setTransactionSuccessful is skipped, so endTransaction rolls the
            // write back.
            statement.executeUpdateDelete()
            repository.setTransactionSuccessful()
        } finally {
            repository.endTransaction()
            // Returning the statement to the SharedSQLiteStatement lets the next call reuse it
            // instead of compiling a new one.
            pool.release(statement)
        }
    }

    /**
     * The insert runs in its own transaction. If it throws, endTransaction runs without
     * setTransactionSuccessful and rolls the row back.
     */
    fun insertGroup(entity: GroupAddress) {
        val repository = functionRepository as RoomDatabase
        repository.beginTransaction()
        repository.assertNotSuspendingTransaction()
        try {
            (conversationDao as EntityInsertionAdapter<GroupAddress>).insert(entity)
            repository.setTransactionSuccessful()
        } finally {
            repository.endTransaction()
        }
    }

    /**
     * Every DAUM_ADDRESS_GROUP row of the group DAO (its columns are the snake_case names of
     * GroupAddress's fields, as the address table's are).
     */
    val all: List<GroupAddress>
        get() {
            val repository = functionRepository as RoomDatabase
            // The query has no bind arguments, so it is acquired with an argument count of 0.
            val statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from DAUM_ADDRESS_GROUP", 0)
            repository.assertNotSuspendingTransaction()
            // Passing false for maybeCopy makes Room return the cursor as it is, without copying
            // it.
            val cursor = androidx.room.util.query(repository, statement, false, null)
            try {
                // Each getColumnIndexOrThrow throws IllegalArgumentException if the table lacks
                // that column, before any row is read.
                val id = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
                val accountId = androidx.room.util.getColumnIndexOrThrow(cursor, "account_id")
                val groupId = androidx.room.util.getColumnIndexOrThrow(cursor, "group_id")
                val name = androidx.room.util.getColumnIndexOrThrow(cursor, "name")
                val jaso = androidx.room.util.getColumnIndexOrThrow(cursor, "jaso")
                val regdate = androidx.room.util.getColumnIndexOrThrow(cursor, "regdate")
                val count = androidx.room.util.getColumnIndexOrThrow(cursor, "count")
                val representEmail = androidx.room.util.getColumnIndexOrThrow(cursor, "represent_email")
                val groupType = androidx.room.util.getColumnIndexOrThrow(cursor, "group_type")
                val childs = androidx.room.util.getColumnIndexOrThrow(cursor, "childs")
                // Sizing the list to the row count avoids regrowing it. An empty table returns an
                // empty list.
                val result = ArrayList<GroupAddress>(cursor.count)
                while (cursor.moveToNext()) {
                    result.add(GroupAddress(
                        if (cursor.isNull(id)) null else cursor.getLong(id),
                        cursor.getLong(accountId),
                        cursor.getLong(groupId),
                        if (cursor.isNull(name)) null else cursor.getString(name),
                        if (cursor.isNull(jaso)) null else cursor.getString(jaso),
                        cursor.getLong(regdate),
                        cursor.getLong(count),
                        if (cursor.isNull(representEmail)) null else cursor.getString(representEmail),
                        if (cursor.isNull(groupType)) null else cursor.getString(groupType),
                        if (cursor.isNull(childs)) null else cursor.getString(childs)
                    ))
                }
                return result
            } finally {
                // The cursor is closed and the query returned to Room's pool even when a row read
                // throws.
                cursor.close()
                statement.release()
            }
        }
}
