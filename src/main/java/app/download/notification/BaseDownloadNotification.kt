package app.download.notification

import android.content.Context
import content.Selectable
import notification2.BaseNotification

/**
 * Reports disabled, posts on the default channel at priority 0 and uses the file name as
 * description.
 */
abstract class BaseDownloadNotification(context: Context, val notificationId: Int, val fileName: String) : BaseNotification(context, null), Selectable
{
    override val isEnabled: Boolean
        get() = false

    override val label: String
        get() = "net.daum.android.mail.download"

    override val description: String
        get() = fileName

    override val channelId: String
        get() = "default_channel_id"

    override val priority: Int
        get() = 0

}
