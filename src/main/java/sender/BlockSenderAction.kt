package sender

import androidx.compose.runtime.MutableState
import app.mail.ui2.DenyResultHandler
import app.notify2.MailRepository
import app.ui.Logger2
import net.daum.android.mail.from.FromViewActivity

/**
 * Block button of a sender, by kind. Kind 3 (the sender screen's header): a blocked sender is
 * unblocked, any other is blocked, for the screen's account; DenyResultHandler tells the result
 * (kind 0 unblock, 1 block) and updates blockedState. A failed request counts as not done.
 */
class BlockSenderAction(
    private val kind: Int,
    private val activity: FromViewActivity,
    private val email: String,
    private val blockedState: MutableState<Boolean>,
    private val name: String,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            3 -> {
                val account = activity._account
                val unblock = blockedState.value
                val request = if (unblock) MailRepository.unblockAddress(account, email) else MailRepository.blockAddress(account, email)
                val handler = DenyResultHandler(activity, name, blockedState, if (unblock) 0 else 1)
                request.subscribe({ handler(it) }, { e ->
                    Logger2.error("FromViewActivity", "block sender", e)
                    handler(false)
                })
            }
        }
    }
}
