/*
 * Reports whether exact alarms may be scheduled each time the watched activity starts, logs that
 * value and passes it to callback. It then removes itself from the activity's lifecycle listeners,
 * so it acts only on the first start after it is registered.
 */
package app.dialog3

import android.util.Log
import android.app.AlarmManager
import app.base.BaseActivity
import app.base.LifecycleListener
import app.base.TargetActivity
import app.ui.Logger2

class ExactAlarmPermissionListener(
    @JvmField val targetActivity: TargetActivity,
    @JvmField val alarmManager: AlarmManager,
    @JvmField val callback: ((Boolean) -> Unit)
) : LifecycleListener {

    override fun onStart() {
        // The value is read at start time, so a change made while the activity was stopped is seen
        // here.
        val canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
        val activity = targetActivity

        val strbuffer = StringBuilder()
        strbuffer.append("[permission] onStart exact-alarm targetActivity:")
        strbuffer.append(activity)
        strbuffer.append(" canScheduleExactAlarms:")
        strbuffer.append(canScheduleExactAlarms)

        Logger2.printLog(Log.INFO, "PermissionHandler", strbuffer.toString())
        // The callback runs before the listener unregisters itself.
        callback(canScheduleExactAlarms)

        // Unregister this one-shot listener from the activity
        val baseActivity = activity as BaseActivity
        // The cast above throws ClassCastException if targetActivity is not a BaseActivity.
        val listeners = baseActivity.lifecycleListeners
        if (listeners.contains(this)) {
            listeners.remove(this)
        }
    }

    override fun onStop() {
    }
}
