package app.mail.sync5

import android.content.Context
import callback.TrackerCallback
import sqlite.SqliteStatement
import executor.TaskExecutor
import entity.SyncEntity
import popup.RoomPool
import status.ConstraintStatus
import values.DefaultValues
import database.WorkDatabase2
import database.WorkSpecDao
import tracker.BroadcastConstraintTracker
import tracker.NetworkStateTracker

// Holds four values whose roles depend on the constructor that built the instance.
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

    constructor() {
        functionRepository = DefaultValues
        conversationDao = ArrayList<Any?>()
        sharedStatement = ArrayList<Any?>()
        tracker = ConstraintStatus.DEFAULT
    }

    /**
     * Each tracker gets the application context, so none of them keeps a shorter-lived context
     * alive.
     */
    constructor(context: Context, taskExecutor: TaskExecutor) {
        val batteryChargingTracker = BroadcastConstraintTracker(context.applicationContext, taskExecutor, 0)
        val batteryNotLowTracker = BroadcastConstraintTracker(context.applicationContext, taskExecutor, 1)
        val networkStateTracker = NetworkStateTracker(context.applicationContext, taskExecutor)
        val storageNotLowTracker = BroadcastConstraintTracker(context.applicationContext, taskExecutor, 2)
        functionRepository = batteryChargingTracker
        conversationDao = batteryNotLowTracker
        sharedStatement = networkStateTracker
        tracker = storageNotLowTracker
    }

    /**
     * setLastScheduled and insert cast the fields to this constructor's types, so calling them on
     * an instance built any other way throws ClassCastException.
     */
    constructor(database: WorkDatabase2) {
        functionRepository = database
        conversationDao = TrackerCallback(this, database, 8)
        sharedStatement = ConstraintCallbackAdapter(database, 0)
        tracker = ConstraintCallbackAdapter(database, 1)
    }

    fun setLastScheduled(lastScheduled: Long) {
        val repository = functionRepository as WorkDatabase2
        repository.beginTransaction()
        val pool = sharedStatement as RoomPool
        val acquired2: SqliteStatement = pool.acquire()
        acquired2.bindLong(1, lastScheduled)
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

    fun insert(entity: SyncEntity) {
        val repository = functionRepository as WorkDatabase2
        repository.beginTransaction()
        repository.assertNotSuspendingTransaction()
        try {
            (conversationDao as WorkSpecDao).insert(entity)
            repository.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful having run, endTransaction discards the insert.
            repository.endTransaction()
        }
    }
}
