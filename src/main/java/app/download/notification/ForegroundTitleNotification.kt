/*
 * Creates a zero-progress notification for a queued download, titled with the foreground title
 * string followed by the file name, with no actions.
 */
package app.download.notification

import android.content.Context
import net.daum.android.mail.R

class ForegroundTitleNotification(context: Context, notificationId: Int, fileName: String, totalSize: Long) :
    DownloadProgressNotification(
        context, notificationId, fileName, totalSize, 0, emptyList()
    ) {

    override fun getTitle(): CharSequence? =
        context.getString(R.string.download_service_forground_title) + " " + fileName

}
