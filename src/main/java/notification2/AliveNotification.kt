package notification2

import android.content.Context
import androidx.core.app.NotificationCompat
import net.daum.android.mail.R

/**
 * The silent notification a foreground worker shows while the app runs in the background (app
 * alive check, push processing). It posts on the alive channel.
 */
open class AliveNotification(context: Context) : BaseNotification(context, null) {

    override fun getDescription(): CharSequence = context.getString(R.string.app_name)

    override fun getSubtitle(): CharSequence? = context.getString(R.string.setting_channel_name_alive)

    override fun getChannelId(): String = "alive_channel_id"

    override fun getPriority(): Int = NotificationCompat.PRIORITY_MIN
}
