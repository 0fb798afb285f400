/*
 * Runs one of three activity actions, chosen by the numeric kind given at construction, whenever
 * this single-argument callback is invoked. Kind 0 handles a back press, kind 1 opens the mail
 * reader screen and any other kind shows the common failure warning.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import net.daum.android.mail.R
import net.daum.android.mail.read.base.ReadActivity
import app.notify2.MailNotifier
import mail.widget.ActionDispatchHolder

internal class ActivityActionCallback(private val activity: BaseActivity, private val kind: Int) : (Any?) -> Unit {

    override operator fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Back press is only handled while the activity is still alive
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.handleOnBackPress()
                }
            }
            1 -> {
                // Only kind 1 reads the value, and it must be a Bundle or the cast throws; its
                // entries become the reader intent's extras.
                val bundle = value as Bundle
                val intent = Intent(activity, ReadActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            else -> {
                val notifier: MailNotifier = ActionDispatchHolder.dispatcher
                notifier.show(activity, activity.getString(R.string.toast_common_fail), null, MailNotifier.TYPE_WARN, -1, null)
            }
        }
    }
}
