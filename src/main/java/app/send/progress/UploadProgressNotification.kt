/*
 * Describes one attachment upload in progress as a notification. The sizes passed in drive every
 * text. The subtitle shows the current and total sizes formatted, and getCount turns them into a
 * percentage that also forms the sub text. The expanded style repeats these three texts. A cancel
 * action is offered only when a cancel PendingIntent was given.
 */
package app.send.progress

import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import app.ui.FileUtils
import app.ui.MailStringUtils
import app.util2.ViewUtils

import content.CountedItem
import content.ItemsProvider

import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

class UploadProgressNotification(
    context: Context,
    account: Account,
    filename: String,
    totalSize: Long,
    currentSize: Long,
    cancelIntent: PendingIntent?
) : SendNotification(
    context,
    account, null
), CountedItem, ItemsProvider {
    val fileName: String
    val cancelIntent: PendingIntent?
    val currentSize: Long
    val totalSize: Long
    override fun getDescription(): CharSequence {
        return MailStringUtils.getTemplateSpanned(
            context,
            R.string.write_attach_upload,
            fileName
        )
    }

    override fun getSubtitle(): CharSequence {
        return ViewUtils.concat3(
            FileUtils.formatSize(currentSize),
            " / ",
            FileUtils.formatSize(totalSize)
        )
    }

    override fun getCount(): Int {
        // A zero or negative total gives 0, and a current size above the total is capped at 100.
        // Otherwise the float ratio is truncated, so 512 of 2048 bytes gives 25 and 2047 of 2048
        // gives 99.
        return if (totalSize < 1) 0 else if (currentSize > totalSize) 100 else (currentSize.toFloat() / totalSize.toFloat() * 100.0f).toInt()
    }

    override fun getSubText(): CharSequence {
        return "${getCount()}%"
    }

    override fun getTarget(): NotificationCompat.Style {
        val builder = NotificationCompat.BigTextStyle()
        builder.setBigContentTitle(getDescription())
        builder.setSummaryText(getSubText())
        builder.bigText(getSubtitle())
        return builder
    }

    override fun getTitle(): CharSequence? {
        return null
    }

    /**
     * Returns an empty list when there is no cancel intent, so no button is shown.
     */
    override fun getItems(): List<NotificationCompat.Action> =
        if (cancelIntent == null) emptyList() else listOf(
            NotificationCompat.Action(
                R.drawable.i_refusal,
                context.getString(R.string.message_list_cancel_sent),
                cancelIntent
            )
        )

    override fun refresh() {
    }

    init {
        this.fileName = filename
        this.totalSize = totalSize
        this.currentSize = currentSize
        this.cancelIntent = cancelIntent
    }
}
