package g

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver acting on its target by kind. Kind 5: the write screen's finish request
 * ("net.daum.android.mail.activity.finish.write", sent when the app navigates away from an open
 * write screen) closes the write activity, as the older write screen's finishReceiver did.
 */
class WriteReceiver(private val target: Activity, private val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            5 -> target.finish()
        }
    }
}
