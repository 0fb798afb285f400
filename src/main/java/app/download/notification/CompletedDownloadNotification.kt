package app.download.notification

import android.Manifest
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.ui.FileUtils
import app.ui.MailStringUtils
import app.util.MailUtils
import net.daum.android.mail.MailApplication
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import net.daum.android.mail.R
import net.daum.android.mail.common.receiver.MailBroadcastReceiver
import net.daum.android.mail.viewer.eml.EMLReaderActivity

class CompletedDownloadNotification(
    context: Context,
    notificationId: Int,
    fileName: String,
    val fileUri: Uri
) : BaseDownloadNotification(context, notificationId, fileName) {

    override fun getTarget(): NotificationCompat.Style? = null

    override fun getTitle(): CharSequence? =
        MailStringUtils.getTemplateSpanned(
            context,
            R.string.download_success_template,
            FileUtils.sanitizeFileName(fileName) + " "
        )

    override fun getSubtitle(): CharSequence? =
        MailStringUtils.getTemplateSpanned(
            context,
            R.string.download_progress_complete
        )

    override fun getLabel(): String =
        ""

    override fun getContentIntent(): PendingIntent {
            val intent = Intent(Intent.ACTION_VIEW)
            val fileName = fileName
            val mimeType = FileUtils.getMimeType(fileName)
            val isWildcardMimeType = "*/*" == mimeType
            val uri = fileUri
            // Files of unknown type ending in .eml are opened in the built-in reader
            if (isWildcardMimeType && fileName.endsWith(".eml")) {
                intent.setClassName(
                    MailApplication.getInstance().packageName,
                    EMLReaderActivity::class.java.name
                )
                intent.setDataAndType(uri, "message/rfc822")
            } else {
                intent.setDataAndType(uri, mimeType)
            }
            // Without this grant the receiving activity could not read the content at fileUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val context = context
            var pendingIntent: PendingIntent
            // Show a toast instead when no app can open the file
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                intent.resolveActivity(context.packageManager) == null
            ) {
                // The fallback is an explicit broadcast to MailBroadcastReceiver, limited to this
                // package. It carries the "activity not found" text in EXTRA_TEXT.
                val intent: Intent = Intent(context, MailBroadcastReceiver::class.java)
                    .setAction("net.daum.android.mail.service.TOAST")
                    .setPackage(context.packageName)
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        context.getString(R.string.toast_message_activity_not_found)
                    )
                pendingIntent = PendingIntent.getBroadcast(
                    context,
                    notificationId % 1000 + 10000,
                    intent,
                    FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
                )
            } else {
                // This branch is also taken whenever the permission check fails, even if no
                // activity can handle the file.
                pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId % 1000 + 10000,
                    intent,
                    FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
                )
            }
            return pendingIntent
        }
}
