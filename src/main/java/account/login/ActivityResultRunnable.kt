/*
 * Wraps a startActivityForResult call in a Runnable, so that GoogleLoginLambda can post a recovery
 * intent to the UI thread.
 */
package account.login

import android.app.Activity
import android.content.Intent
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

class ActivityResultRunnable(activity: GoogleLoginActivity,
                             private val intent: Intent?) : Runnable {
    private val activity: Activity = activity

    override fun run() {
        activity.startActivityForResult(intent, 5005)
    }

}
