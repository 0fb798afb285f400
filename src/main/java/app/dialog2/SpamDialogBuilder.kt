/*
 * Prepares the confirm dialog for cancelling spam (kind 0) or for marking spam (any other kind).
 * Each case sets a RefreshOnDismissListener, with code 3 or code 8 respectively.
 */
package app.dialog2

import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

class SpamDialogBuilder(
    private val account: Account,
    private val host: ListActionHelper,
    private val kind: Int
) : (CustomDialogBuilder) -> Unit {

    override fun invoke(builder: CustomDialogBuilder) {
        when (kind) {
            0 -> {
                builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 3)
                // A sub-message is added only when the account has isIncomingCinnamon set.
                if (account.isIncomingCinnamon) {
                    builder.setSubMessage(R.string.dialog_sub_message_cancel_spam)
                }
            }
            else -> {
                builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 8)
                if (account.isIncomingCinnamon) {
                    builder.setSubMessage(R.string.dialog_sub_message_spam)
                }
            }
        }
    }
}
