package app.startup

import android.content.Intent
import app.base.BaseAppCompatActivity
import app.folder.AppUtils

/**
 * Kind 0 opens the write-to-me screen and kind 1 composes from a scheme; both skip a finishing or
 * destroyed activity. Other kinds (a share into the app) compose from the intent without that check
 * and also log the entry route.
 */
class SendIntentHandler(val activity: BaseAppCompatActivity, val intent: Intent, val kind: Int) : () -> Unit {

    override fun invoke() {
        execute()
    }

    fun execute() {
        when (kind) {
            0 -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    AppUtils.startWriteActivity(activity, 9, null, null, null, intent, null)
                }
            }

            1 -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    AppUtils.startWriteByScheme(activity, intent)
                }
            }

            else -> {
                AppUtils.startWriteByScheme(activity, intent)
                // SEND_MULTIPLE and SENDTO get their own labels; any other action is logged as
                // "Send".
                val latte = when (intent.getAction()) {
                    "android.intent.action.SEND_MULTIPLE" -> "SendMultiple"
                    "android.intent.action.SENDTO" -> "SendTo"
                    else -> "Send"
                }
                AppStartHelper.logEntryRoute(activity, latte)
            }
        }
    }
}
