package notification2

import android.content.Context
import androidx.core.app.NotificationCompat
import app.util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * Foreground notification of a sync worker, posted under [notificationId]. With an account it
 * names the account being synced.
 */
open class AllSyncNotification(val notificationId: Int, context: Context, account: Account?) :
    BaseNotification(context, account) {

    override fun getDescription(): CharSequence = context.getString(R.string.service_sync_notification_title)

    override fun getSubtitle(): CharSequence? = account?.email ?: context.getString(R.string.app_name)

    override fun getChannelId(): String = "default_channel_id"

    override fun getPriority(): Int = NotificationCompat.PRIORITY_LOW

    /** Removes this notification from the status bar. */
    fun cancel() {
        MailUtils.cancelNotification(notificationId)
    }
}
