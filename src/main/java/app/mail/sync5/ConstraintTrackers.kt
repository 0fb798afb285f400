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

    fun deleteByAccountId(accountId: Long) {
        val repository = functionRepository as RoomDatabase
        repository.beginTransaction()
        val pool = sharedStatement as SharedSQLiteStatement
        val acquired2: SupportSQLiteStatement = pool.acquire()
        acquired2.bindLong(1, accountId)
        // setTransactionSuccessful is reached only if the update returns normally, so a throwing
        // update makes endTransaction roll back.
        repository.assertNotSuspendingTransaction()
        try {
            acquired2.executeUpdateDelete()
            repository.setTransactionSuccessful()
        } finally {
            // The transaction ends and the statement goes back to the pool even when the update
            // throws.
            repository.endTransaction()
            pool.release(acquired2)
        }
    }

    fun insertGroup(entity: GroupAddress) {
        val repository = functionRepository as RoomDatabase
        repository.beginTransaction()
        repository.assertNotSuspendingTransaction()
        try {
            (conversationDao as EntityInsertionAdapter<GroupAddress>).insert(entity)
            repository.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful having run, endTransaction discards the insert.
            repository.endTransaction()
        }
    }
}
