/*
 * Runs one app-level side effect with no argument, chosen by a private id fixed when the shared
 * companion constants are built. Ids 1 and 3 show the same toast text, id 0 schedules a one-time
 * auto login, and id 2 ends the process.
 */
package app.account.actions

import android.os.Process
import app.media.MailBackgroundWork
import mail.sync4.MailHelper

class AppStateAction private constructor(private val id: Int) : () -> Unit {
    override fun invoke() {
        when (id) {
            0 -> MailBackgroundWork.scheduleAutoLoginOneTime()
            1 -> MailHelper.makeToast("AppInfo \uac00 \uac31\uc2e0\ub418\uc5c8\uc2b5\ub2c8\ub2e4.").show()
            // Kills the app's own process, so nothing queued after this call runs.
            2 -> Process.killProcess(Process.myPid())
            3 -> MailHelper.makeToast("AppInfo \uac00 \uac31\uc2e0\ub418\uc5c8\uc2b5\ub2c8\ub2e4.").show()
        }
    }

    companion object {
        @JvmField
        val KILL_PROCESS = AppStateAction(2)

        @JvmField
        val SHOW_NOTICE_DEFAULT = AppStateAction(3)

        @JvmField
        val SHOW_NOTICE_ON_RESET = AppStateAction(1)

        @JvmField
        val SCHEDULE_AUTO_LOGIN = AppStateAction(0)
    }
}
