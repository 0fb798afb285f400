/*
 * Reacts to the boolean outcome of blocking or unblocking a sender. On success it updates the
 * shared Compose blockedState so the UI shows the new block status, and in both cases it shows a
 * success or failure template filled with the sender name. Kind 0 means unblock, and any other
 * kind means block.
 */
package app.mail.ui2

import androidx.compose.runtime.MutableState
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.from.FromViewActivity

class DenyResultHandler(
    private val activity: FromViewActivity,
    private val fromName: String,
    private val blockedState: MutableState<Boolean>,
    private val kind: Int,
) : (Boolean) -> Unit {
    private fun applySafe(isSuccess: Boolean) {
        when (kind) {
            0 -> {
                if (isSuccess) {
                    // Only a successful unblock clears the flag. A failure leaves blockedState at
                    // its old value and only shows the failure text.
                    blockedState.value = false
                }
                activity.showSpannedText(
                    MailStringUtils.getTemplateSpanned(
                        activity,
                        if (isSuccess) R.string.read_address_remove_deny_success else R.string.read_address_remove_deny_failure,
                        fromName
                    )
                )
            }
            else -> {

                if (isSuccess) {
                    // This mirrors kind 0: only a successful block sets the flag.
                    blockedState.value = true
                }
                activity.showSpannedText(
                    MailStringUtils.getTemplateSpanned(
                        activity,
                        if (isSuccess) R.string.read_address_deny_success else R.string.read_address_deny_failure,
                        fromName
                    )
                )
            }
        }
    }

    override fun invoke(isSuccess: Boolean) {
        applySafe(isSuccess)
    }
}
