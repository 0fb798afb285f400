package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import account.AccountManager2
import app.dao.MailDao
import app.folder.MailTextUtils
import app.folder2.SFolderFactory
import app.notify.MessageKey
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import notification2.BaseNotification
import android.net.Uri

/**
 * Notification of a reminder that fired (MessageKey: subject = the message's subject, sender = the
 * reminder's comment). The title is the subject; the text is the comment, or the subject when the
 * comment is empty. Tapping opens the message (daummail://messageFromReminder).
 */
class ReminderNotificationItem(context: Context, private val reminder: MessageKey) :
    BaseNotification(context, AccountManager2.instance.getAccountById(reminder.accountId)) {

    override fun getDescription(): CharSequence? = reminder.subject

    override fun getSubtitle(): CharSequence? =
        if (reminder.sender.isNullOrEmpty()) reminder.subject else reminder.sender

    override fun getTitle(): CharSequence? = getDescription()

    override fun getTarget(): NotificationCompat.Style? =
        NotificationCompat.BigTextStyle()
            .setSummaryText(getString(R.string.notification_title_reminder))
            .setBigContentTitle(reminder.subject)
            .bigText(getSubtitle())

    // One fixed channel for the reminders of every account.
    override fun getChannelId(): String = "reminder_channel_id"

    override fun getPriority(): Int = NotificationCompat.PRIORITY_MAX

    /**
     * Null (tapping does nothing) when the account or the folder of the reminder no longer exists.
     */
    override fun getContentIntent(): PendingIntent? {
        val account = account ?: return null
        val folder = MailDao.DEFAULT_INSTANCE.getFolder(context, reminder.mailboxId) ?: return null
        val intent = Intent(context, StartActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(
                MailTextUtils.formatWithLocale(
                    "%s://%s?%s=%d&%s=%d&%s=%d&%s=%d", "daummail", "messageFromReminder",
                    "accountId", account.id, "folderId", folder.id,
                    "folderType", SFolderFactory.idOf(folder.javaClass), "messageId", reminder.messageId
                )
            )
            putExtra("doNotShowSplash", true)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        return PendingIntent.getActivity(
            context, java.lang.Long.hashCode(account.id), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
