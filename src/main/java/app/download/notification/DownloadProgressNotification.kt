/*
 * Describes a download in progress. getCount turns downloaded and total bytes into a whole
 * percentage, which also becomes the sub text. The big-text style combines the file name, that
 * percentage and the formatted sizes. The notiActions list is returned unchanged as the item list.
 */
package app.download.notification

import android.content.Context
import app.ui.FileUtils
import androidx.core.app.NotificationCompat
import content.CountedItem
import content.ItemsProvider
import net.daum.android.mail.MailApplication

open class DownloadProgressNotification(
    context: Context,
    notificationId: Int,
    fileName: String,
    val totalSize: Long,
    val downloadedSize: Long,
    val notiActions: List<Any>
) : BaseDownloadNotification(context, notificationId, fileName), CountedItem,
    ItemsProvider {
    override fun getTarget(): NotificationCompat.Style {
            val style = NotificationCompat.BigTextStyle()
            style.setBigContentTitle(fileName)
            style.setSummaryText(getSubText())
            style.bigText(getSubtitle())
            return style
        }

    override fun getTitle(): CharSequence? =
        null

    /**
     * In debug-log mode the notification id is appended, for example "1 MB / 4 MB (42)".
     */
    override fun getSubtitle(): String =
        if (MailApplication.debugForceLog) {
            FileUtils.formatSize(downloadedSize) + " / " + FileUtils.formatSize(totalSize) +
                    " (" + notificationId + ")"
        } else {
            FileUtils.formatSize(downloadedSize) + " / " + FileUtils.formatSize(
                totalSize
            )
        }

    override fun refresh() {
    }

    /**
     * The result stays within 0..100. Nothing downloaded or a total below 1 gives 0, and reaching
     * or passing the total gives 100. Otherwise the ratio is truncated, so 512 of 2048 gives 25
     * and 2047 of 2048 gives 99.
     */
    override fun getCount(): Int {
        return if (downloadedSize == 0L || totalSize < 1L) {
            0
        } else if (downloadedSize >= totalSize) {
            100
        } else {
            ((downloadedSize.toFloat() / totalSize) * 100f).toInt()
        }
    }

    override fun getItems(): List<Any> {
        return notiActions
    }

    override fun getSubText(): CharSequence =
        getCount().toString() + "%"

    override fun toString(): String {
        return "file=" + fileName +
                " progress=" + getCount() +
                " size=" + downloadedSize + "/" + totalSize
    }
}
