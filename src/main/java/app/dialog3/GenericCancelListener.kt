/*
 * Handles a dialog cancel by kind. Kinds 0 and 1 treat target as a Boolean callback and report
 * false; any other kind treats target as a GoogleLoginActivity and finishes it.
 */
package app.dialog3

import android.content.DialogInterface
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

class GenericCancelListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        when (kind) {
            0 -> {
                val callback = target as ((Boolean) -> Unit)
                callback(false)
            }

            1 -> {
                val callback = target as ((Boolean) -> Unit)
                callback(false)
            }

            else -> {
                // If target is of another type, these casts throw ClassCastException.
                val activity = target as GoogleLoginActivity
                activity.finish()
            }
        }
    }
}
