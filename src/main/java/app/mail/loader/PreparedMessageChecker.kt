/*
 * Decides whether a message's stored copy can be used as it is, returning true when it can.
 * Cinnamon incoming accounts need a non-empty spam-link hash, the downloaded flag and a positive
 * size. Other accounts need only the downloaded flag. On false, it logs the fields behind the
 * decision through the MailLoader.
 */
package app.mail.loader

import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage

class PreparedMessageChecker(private val receiver: MailLoader) : Function2<Account, SMessage, Boolean> {

    override fun invoke(account: Account, smessage: SMessage): Boolean {
        // Example: a Cinnamon account, downloaded, size 1200, null hash; orEmpty gives length 0,
        // so the result is false and the log below is written.
        val needActualBody = if (account.isIncomingCinnamon) {
            smessage.getSpamLinkHashCode().orEmpty().length > 0 && smessage.isDownloaded && smessage.size > 0
        } else smessage.isDownloaded
        if (!needActualBody) {
            val mailId = smessage.mailId
            val isDownloaded = smessage.isDownloaded
            val isIncomingCinnamon = account.isIncomingCinnamon
            val size = smessage.size
            val spamLinkHashCode = smessage.getSpamLinkHashCode()
            // The log repeats the inputs but shows only whether a hash is present, not the hash
            // itself.
            receiver.log("this mail need download ($mailId isDownloaded:$isDownloaded isIncmoingCinnamon:$isIncomingCinnamon size:$size hasSpamLink=${spamLinkHashCode.orEmpty().length > 0})")
        }
        return needActualBody
    }
}
