package permission

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.StartActivity

/**
 * Answer of a runtime permission request made while starting. Kind 4 is the notification
 * permission: start-up goes on to the next step whether it was granted or not.
 */
class PermissionCallback(
    private val kind: Int,
    val activity: StartActivity,
    private val next: Function0<Unit>
) : Function1<Boolean, Unit> {

    override fun invoke(granted: Boolean) {
        Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] permission($kind) granted=$granted -> next")
        next.invoke()
    }
}
