package push

import android.app.Notification
import app.util.MailUtils
import callbacks.DispatchLambda
import mail.message.MessageIdentity
import mail.message.NotificationType
import net.daum.android.mail.legacy.model.Account

/**
 * Posts an account's mail notification: new mail (NEW_MAIL_DAUM from pushes, NEW_MAIL read from the
 * database for IMAP/POP3) under id 1000 + account id, read confirmations (CONFIRM) under 1100 +
 * account id, so a later one replaces the account's earlier one of the same kind.
 */
object PushNotifier {
    @JvmStatic
    fun showPushNotification(type: NotificationType, account: Account, messages: List<MessageIdentity>) {
        // The builder (DispatchLambda kind 17) gives null when there is nothing new to show.
        val notification = DispatchLambda(type, account, messages, 17).invoke(false) as Notification?
        if (notification != null) {
            val base = if (type == NotificationType.CONFIRM) 1100 else 1000
            MailUtils.notifyNotification(account.id.toInt() + base, notification)
        }
    }
}
