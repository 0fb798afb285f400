/*
 * Represents the foreground download service itself. Unlike the base class it is enabled, and it
 * shows fixed service strings rather than the file name. In debug-log mode the notification id is
 * appended to the subtitle.
 */
package app.download.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import content.ForegroundNotificationInfo
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

class ForegroundDownloadNotification(context: Context, notificationId: Int, fileName: String) :
    BaseDownloadNotification(context, notificationId, fileName), ForegroundNotificationInfo {
    override fun isEnabled(): Boolean =
        true

    override fun getTitle(): CharSequence? =
        null

    override fun getTarget(): NotificationCompat.Style? =
        null

    override fun getSubtitle(): CharSequence? =
        if (MailApplication.debugForceLog) {
            context.getString(R.string.download_service_forground) + "(" + notificationId + ")"
        } else {
            context.getString(R.string.download_service_forground)
        }

    override fun getLabel(): String =
        "net.daum.android.mail.download"

    override fun getDescription(): String =
        context.getString(R.string.download_service_forground_title)
}
