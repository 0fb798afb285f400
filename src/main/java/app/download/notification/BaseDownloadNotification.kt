/*
 * Supplies the shared defaults for every download notification: not enabled, a fixed download
 * label, the file name as description, the default channel and priority 0. Subclasses override
 * only what differs.
 */
package app.download.notification

import android.content.Context
import content.Selectable
import notification2.BaseNotification

abstract class BaseDownloadNotification(context: Context, val notificationId: Int, val fileName: String) : BaseNotification(context, null), Selectable
{
    override fun isEnabled(): Boolean = false

    override fun getLabel(): String = "net.daum.android.mail.download"

    override fun getDescription(): CharSequence? = fileName

    override fun getChannelId(): String = "default_channel_id"

    override fun getPriority(): Int = 0

}
