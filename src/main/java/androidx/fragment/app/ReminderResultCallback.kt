package androidx.fragment.app

import android.view.View
import app.fragment.BaseFragment
import net.daum.android.mail.R

/**
 * Callbacks the app creates, by kind. Kind 27: the read screen's reminder dialog
 * reports whether a reminder was set (true) or removed (false); the read page then shows
 * "reminder set" with an undo action (second: the undo click listener) or "reminder unset", as
 * the older read screen did.
 */
class ReminderResultCallback(private val kind: Int, private val first: Any?, private val second: Any?) : (Boolean) -> Unit {

    override fun invoke(set: Boolean) {
        when (kind) {
            27 -> {
                val fragment = first as BaseFragment
                if (set) {
                    fragment.createSnackbar(
                        fragment.getString(R.string.toast_reminder_set),
                        fragment.getString(R.string.snackbar_action_undo),
                        0,
                        second as View.OnClickListener?
                    )
                } else {
                    fragment.createSnackbarRes(R.string.toast_reminder_unset)
                }
            }
        }
    }
}
