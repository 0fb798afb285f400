/*
 * Turns the outcome of a block, unblock or add-contact action on a sender into text shown through
 * the activity's showSpannedText, with the sender name filled into the template. Each instance
 * serves as a one-argument callback for a single kind. Kind 2 reads its argument as the
 * add-contact result, and every other kind casts it to Throwable and hands it to applySafe, which
 * picks the failure text.
 */
package app.mail.ui2

import app.ui.Logger2
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.from.FromViewActivity

class DenyErrorHandler(
    private val activity: FromViewActivity,
    private val fromName: String,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Never reached for kind 2. Kinds 0 and 1 log under the same tag with different labels before
     * showing their failure text, and any other kind shows the contact failure text without
     * logging.
     */
    private fun applySafe(throwable: Throwable) {
        when (kind) {
            0 -> {
                Logger2.error("BaseSyncFragmentActivity", "FromViewUnblock#onclick", throwable)
                activity.showSpannedText(
                    MailStringUtils.getTemplateSpanned(
                        activity,
                        R.string.read_address_remove_deny_failure,
                        fromName
                    )
                )
            }

            1 -> {
                Logger2.error("BaseSyncFragmentActivity", "FromViewBlock#onclick", throwable)
                activity.showSpannedText(
                    MailStringUtils.getTemplateSpanned(
                        activity,
                        R.string.read_address_deny_failure,
                        fromName
                    )
                )
            }

            else -> {
                activity.showSpannedText(
                    MailStringUtils.getTemplateSpanned(
                        activity,
                        R.string.read_address_contact_failure,
                        fromName
                    )
                )
            }
        }
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            2 -> {
                // A result of 0 means the contact already exists
                activity.showSpannedText(
                    if (p1 != 0) MailStringUtils.getTemplateSpanned(
                        activity,
                        R.string.read_address_contact_success,
                        fromName
                    ) else MailStringUtils.getTemplateSpanned(
                        activity, R.string.read_address_contact_duplication, ""
                    )
                )
            }
            else -> {
                // The argument must be a Throwable here, so any other value, null included, makes
                // this cast throw.
                applySafe(throwable = p1 as Throwable)
            }
        }
    }
}
