package app.write

import app.ui.MessageUtils
import app.write.address.WriteEntityFactory.resolveSenderName
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import mail.attachment.AccountSenderItem
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage

/**
 * The address a reply to the message goes out from, for a mail API (Cinnamon) account: the
 * result is a Pair of the account's sender address the message was sent to (To or Cc; null when
 * none) and the account's default sender address (null when it has none), both formatted. The
 * senders are the account's own, as the write screen loads them (SettingsCommand).
 */
class SenderAddressLoader(
    private val account: Account,
    private val message: SMessage,
    private val kind: Int,
) : SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        val senders = CinnamonAPI.Settings.cinnamonAccountSetting(account).accounts
            .filter { it.email.isNotEmpty() && it.type != "POP3" && !it.email.contains("+") }
            .map { AccountSenderItem(account, resolveSenderName(it, account).orEmpty(), it.email, it.defaultFrom, it.id, it.type) }
        val recipients = MessageUtils.parseBubbleAddresses(message.to.orEmpty()) + MessageUtils.parseBubbleAddresses(message.cc.orEmpty())
        val matched = senders.firstOrNull { sender -> recipients.any { it.getEmail().equals(sender.email, ignoreCase = true) } }
        val default = senders.firstOrNull { it.selected }
        emitter.onSuccess(Pair(matched?.formatAddress(), default?.formatAddress()))
    }
}
