package app.mail.sync2

import app.folder.AppUtils
import app.startup.StartupTask
import app.base.BaseSyncActivity

class FinishActivityRunnable(
    val activity: BaseSyncActivity,
    val type: Int,
) : StartupTask {

    /**
     * Either type opens the start screen first and then finishes this activity.
     */
    override fun run() {
        when (type) {
            0 -> {
                AppUtils.openStartActivity(activity)
                activity.finish()
            }
            else -> {
                AppUtils.openStartActivity(activity)
                activity.finish()
            }
        }
    }

}
