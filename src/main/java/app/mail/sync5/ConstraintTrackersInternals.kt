/*
 * Fills four untyped slots in one of two ways. The first way uses defaults: DefaultValues, two new
 * empty lists and ConstraintStatus.DEFAULT. The second uses WorkManager trackers for battery
 * charging, battery not low, network state and storage not low, placed in the slots in that order.
 */
package app.mail.sync5

import android.content.Context
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import status.ConstraintStatus
import values.DefaultValues
import androidx.work.impl.constraints.trackers.BatteryChargingTracker
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker
import androidx.work.impl.constraints.trackers.NetworkStateTracker
import androidx.work.impl.constraints.trackers.StorageNotLowTracker

/**
 * The library constructors of ConstraintTrackers (WorkManager's constraint trackers and a default
 * holder), moved unchanged; nothing in the program calls them.
 */
class ConstraintTrackersInternals {
    /**
     * What each slot holds depends only on the constructor that ran, and only tracker can be
     * replaced later.
     */
    val functionRepository: Any?
    val conversationDao: Any?
    val sharedStatement: Any?
    var tracker: Any?

    constructor() {
        functionRepository = DefaultValues
        conversationDao = ArrayList<Any?>()
        sharedStatement = ArrayList<Any?>()
        tracker = ConstraintStatus.DEFAULT
    }

    constructor(context: Context, taskExecutor: TaskExecutor) {
        // Each tracker gets the application context, so it does not keep the passed context, such
        // as an activity, alive.
        val batteryChargingTracker = BatteryChargingTracker(context.applicationContext, taskExecutor)
        val batteryNotLowTracker = BatteryNotLowTracker(context.applicationContext, taskExecutor)
        val networkStateTracker = NetworkStateTracker(context.applicationContext, taskExecutor)
        val storageNotLowTracker = StorageNotLowTracker(context.applicationContext, taskExecutor)
        functionRepository = batteryChargingTracker
        conversationDao = batteryNotLowTracker
        sharedStatement = networkStateTracker
        tracker = storageNotLowTracker
    }
}
