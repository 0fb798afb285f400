/*
 * Zero-argument function that calls resolveStoredFolder on the activity. Every nested branch on
 * type ends in the same call, so the type value never changes the outcome.
 */
package app.mail.sync2

import net.daum.android.mail.list.MailListActivity

class MailListActivityAction(
    val activity: MailListActivity,
    val type: Int,
) : () -> Unit {

    override fun invoke() {
        when (type) {
            0 -> {
              when (type) {
                0 -> activity.resolveStoredFolder()
                else -> activity.resolveStoredFolder()
              }
            }
            else -> {
              when (type) {
                0 -> activity.resolveStoredFolder()
                else -> activity.resolveStoredFolder()
              }
            }
        }
    }

}
