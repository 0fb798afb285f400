package app.mail.task

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver

/**
 * TaskRunnable's id 0, which nothing in the program creates and which only reads a field of the
 * transport library's internal alarm receiver; moved here unchanged.
 */
class TaskRunnableInternals(@JvmField val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            // Only reads the static field; the value is not used.
            0 -> {
                val receiverState = AlarmManagerSchedulerBroadcastReceiver.a
            }
        }
    }
}
