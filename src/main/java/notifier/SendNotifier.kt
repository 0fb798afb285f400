package notifier

import account.AccountManager2
import android.content.Context
import app.send.progress.WriteProgressItem
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * What a running send posts its notifications for: the context they are built with and the entity
 * being sent (its notification id, account and subject).
 */
class SendNotifier(val context: Context, val entity: WriteEntity) {

    /**
     * Shows the upload's byte progress (current of total) in the entity's sending notification.
     * The notification text takes the subject from the entity; nothing is shown while the
     * entity's account is missing.
     */
    fun notifyUploadProgress(subject: String, total: Long, current: Long, unused: Any?) {
        val account = AccountManager2.instance.getAccountById(entity.accountId)
        if (account != null) {
            val notification = app.util.MailUtils.createNotification(WriteProgressItem(context, account, entity, current, total), true)
            if (notification != null) {
                app.util.MailUtils.notifyNotification(entity.notiId, notification)
            }
        }
    }

    /**
     * Shows the send's state (statusType 1..6 of WriteProgressItem, e.g. 3 sending or saving, 6
     * saved to the sent folder) in the entity's sending notification; nothing while the entity's
     * account is missing.
     */
    fun showNotification(statusType: Int) {
        val account = AccountManager2.instance.getAccountById(entity.accountId)
        if (account != null) {
            val notification = app.util.MailUtils.createNotification(WriteProgressItem(context, account, entity, statusType), true)
            if (notification != null) {
                app.util.MailUtils.notifyNotification(entity.notiId, notification)
            }
        }
    }
}
