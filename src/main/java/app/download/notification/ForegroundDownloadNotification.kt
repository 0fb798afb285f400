package app.download.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import content.ForegroundNotificationInfo
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

/**
 * The only download notification that reports enabled; the subtitle appends the notification id
 * when debug logging is forced.
 */
class ForegroundDownloadNotification(context: Context, notificationId: Int, fileName: String) :
    BaseDownloadNotification(context, notificationId, fileName), ForegroundNotificationInfo {
    override val isEnabled: Boolean
        get() = true

    override val title: CharSequence?
        get() = null

    override val target: NotificationCompat.Style?
        get() = null

    override val subtitle: CharSequence?
        get() = if (MailApplication.debugForceLog) {
            context.getString(R.string.download_service_forground) + "(" + notificationId + ")"
        } else {
            context.getString(R.string.download_service_forground)
        }

    override val label: String
        get() = "net.daum.android.mail.download"

    override val description: String
        get() = context.getString(R.string.download_service_forground_title)
}
