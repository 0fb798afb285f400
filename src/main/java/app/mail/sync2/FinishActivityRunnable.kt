/*
 * Action that, for every type value, opens the start activity and then finishes the given
 * activity, so both branches behave the same.
 */
package app.mail.sync2

import app.folder.AppUtils
import io.reactivex.functions.Action
import app.base.BaseSyncActivity

class FinishActivityRunnable(
    val activity: BaseSyncActivity,
    val type: Int,
) : Action {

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
