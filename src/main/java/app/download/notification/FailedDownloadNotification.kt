/*
 * Builds the failure notification on the warning channel at high priority. Its description is the
 * file name followed by the "fail" string, and the error message is the big text. Tapping it
 * reopens the message that owns the attachment: the message is looked up by messageId and its
 * folder is found through MailUtils. If the message or its folder cannot be found, there is no
 * content intent at all.
 */
package app.download.notification

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import app.dao.MessageDao
import app.folder2.SFolderFactory
import app.uri.DaumMailUris
import app.util3.MailUtils
import androidx.core.app.NotificationCompat
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

class FailedDownloadNotification(
    context: Context,
    notificationId: Int,
    fileName: String,
    val messageId: Long,
    val errorMessage: String
) : BaseDownloadNotification(context, notificationId, fileName) {
    override fun getTitle(): CharSequence? =
        null

    override fun getTarget(): NotificationCompat.Style {
            val style = NotificationCompat.BigTextStyle()
            // The expanded title reuses the overridden description, so it reads as the file name
            // plus the fail string.
            style.setBigContentTitle(getDescription())
            style.bigText(errorMessage)
            return style
        }

    override fun getSubtitle(): CharSequence? =
        ""

    override fun getLabel(): String {
            return ""
        }

    override fun getDescription(): String =
        fileName + " " + context.getString(R.string.fail)
    override fun getContentIntent(): PendingIntent? {
            val context: Context = context
            // The message is read through MessageDao each time a content intent is requested.
            val message: SMessage? = MessageDao.instance.getMessageById(context, messageId)
            val intent: PendingIntent?
            if (message == null) {
                intent = null
            } else {
                val folder: SFolder? = MailUtils.getMessageFolder(message)
                intent = if (folder == null) {
                    null
                } else {
                    // The message URI is built from the account, the folder id, the folder's type
                    // id and the message id. The flags clear the existing task so StartActivity
                    // opens at that message, and the extra asks it to skip the splash screen.
                    val intent = Intent(context, StartActivity::class.java)
                        .setAction(Intent.ACTION_VIEW).setData(
                            DaumMailUris.messageUri(
                                message.accountId, folder.getId(),
                                SFolderFactory.idOf(folder.javaClass), message.id
                            )
                        )
                        .putExtra("doNotShowSplash", true)
                        .setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    PendingIntent.getActivity(
                        context,
                        notificationId % 1000 + 11000,
                        intent,
                        FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
                    )
                }
            }
            return intent
        }

    override fun getChannelId(): String {
            return "warn_mail_channel_id"
        }

    override fun getPriority(): Int {
            return NotificationCompat.PRIORITY_HIGH
        }

}
