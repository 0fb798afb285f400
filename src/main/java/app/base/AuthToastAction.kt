/*
 * Shows a warning snackbar whose text is chosen by kind for auth errors (0, 1 and 2). Any other
 * kind shows nothing and instead clears activity.tempDialog. That makes the same class usable both
 * as a toast action and as a dialog-reset action.
 */
package app.base

import app.notify2.MailNotifier
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R

class AuthToastAction(val activity: BaseSyncActivity, val kind: Int): Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, activity.getString(R.string.error_auth_daum_only_account_toast), MailNotifier.TYPE_WARN)
            1 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, activity.getString(R.string.error_auth_already_integrated_account), MailNotifier.TYPE_WARN)
            2 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, activity.getString(R.string.error_auth_account_simple_message), MailNotifier.TYPE_WARN)
            else -> activity.tempDialog = null
        }
    }
}
