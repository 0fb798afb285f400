/*
 * Decides whether a work spec may run by consulting seven constraint controllers built from the
 * given trackers. isConstrained stops at the first controller whose current value constrains and
 * whose id list contains the spec. replaceWorkSpecs detaches every controller, reloads its ids and
 * reattaches it. reset clears constrained ids and notifies the affected trackers. All three
 * methods synchronize on lock, so their steps never interleave.
 */
package app.solmetor

import app.mail.sync5.ConstraintTrackers
import androidx.work.impl.constraints.WorkConstraintsCallback
import androidx.work.Logger as WorkLogger
import constraints.BatteryController
import constraints.ConstraintController
import constraints.StorageController
import constraints.TrackerController
import tracking.ConnectionState
import tracking.ListenerTracker

class WorkConstraintsController(trackers: ConstraintTrackers, val callback: WorkConstraintsCallback) {

    val lock: Any = Any()
    val constraintControllers: Array<ConstraintController>

    init {
        val k = trackers
        // Array order decides which controller isConstrained finds and logs first. The callbacks
        // tracker backs four of the seven entries.
        constraintControllers = arrayOf<ConstraintController>(
            TrackerController(k.database as ConnectionState, 0),
            TrackerController(k.listeners as ListenerTracker),
            TrackerController(k.tracker as ConnectionState, 4),
            TrackerController(k.callbacks as ConnectionState, 2),
            TrackerController(k.callbacks as ConnectionState, 3),
            BatteryController(k.callbacks as ConnectionState),
            StorageController(k.callbacks as ConnectionState)
        )
    }

    /**
     * Returns true when no controller blocks workSpecId, and false when one does. An id that no
     * controller lists therefore yields true.
     */
    fun isConstrained(workSpecId: String): Boolean {
        synchronized(lock) {
            var constraintController: ConstraintController? = null
            for (c in constraintControllers) {
                val value = c.currentValue
                // A controller with a null currentValue is passed over, so it cannot block
                // anything.
                if (value != null && c.isConstrainedBy(value) &&
                        c.workSpecIds.contains(workSpecId)) {
                    constraintController = c
                    break
                }
            }

            if (constraintController != null) {
                WorkLogger.get().debug(WorkConstraintsTag.TAG,
                    "Work $workSpecId constrained by ${constraintController.javaClass.simpleName}")
            }

            return constraintController == null
        }
    }

    fun reset() {
        synchronized(lock) {
            constraintControllers.forEach { c ->
                if (c.constrainedIds.isNotEmpty()) {
                    c.constrainedIds.clear()
                    c.tracker.notifyChanged(c)
                }
            }
        }
    }

    fun replaceWorkSpecs(workSpecs: Collection<*>) {
        synchronized(lock) {
            // The first pass detaches each attached controller and reports its current value with
            // a null listener before any ids change.
            constraintControllers.forEach { c ->
                if (c.listener != null) {
                    c.listener = null
                    c.onStateChanged(null, c.currentValue)
                }
            }
            // Ids are replaced while the controllers are detached. The third pass then attaches
            // this object and reports each current value against the new ids.
            constraintControllers.forEach { c ->
                c.replaceWorkSpecIds(workSpecs)
            }
            constraintControllers.forEach { c ->
                if (c.listener !== this) {
                    c.listener = this
                    c.onStateChanged(this, c.currentValue)
                }
            }
        }
    }
}
