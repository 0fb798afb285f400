/*
 * Serves the profile view as an event callback. Kind 0 answers whether the hosting fragment is
 * visible; any other kind refreshes the profile and the merged account when the account changes.
 */
package app.sidemenu

import app.mail.MailEvent
import net.daum.android.mail.sidemenu.view.ProfileView

class ProfileEventHandler(
    private val profileView: ProfileView,
    private val kind: Int,
) : Function1<MailEvent?, Any?> {

    override fun invoke(event: MailEvent?): Any? {
        return when (kind) {
            0 -> {
                // Whether the hosting fragment is visible
                profileView.fragment.isVisible
            }
            else -> {
                // Refreshes the profile when the account changes
                if (event != null) {
                    // Null events and all events but EVENT_ACCOUNT_CHANGED are ignored.
                    when (event) {
                        MailEvent.EVENT_ACCOUNT_CHANGED -> {
                            profileView.updateProfile()
                            profileView.updateMergeAccount()
                        }
                        else -> {}
                    }
                }
                kotlin.Unit
            }
        }
    }
}
