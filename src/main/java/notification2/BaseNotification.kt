package notification2

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import app.preference.PreferenceUtils
import app.update.EnvManager
import net.daum.android.mail.legacy.model.Account

/**
 * Base of the app's notifications: what one posted notification shows, read by the notification
 * builder. [getDescription] is the content title, [getSubtitle] the content text, [getTitle] the
 * ticker, [getTarget] the expanded style and [getDefaults] the number shown on the notification.
 * Subclasses add actions (content.ItemsProvider), grouping (content.Selectable) and progress
 * (content.CountedItem).
 */
abstract class BaseNotification(val context: Context, val account: Account?) {

    open fun getTitle(): CharSequence? = null

    open fun getSubtitle(): CharSequence? = null

    open fun getDescription(): CharSequence? = null

    open fun getSubText(): CharSequence? = null

    open fun getTarget(): NotificationCompat.Style? = null

    open fun getChannelId(): String = "default_channel_id"

    open fun getPriority(): Int = NotificationCompat.PRIORITY_DEFAULT

    open fun getContentIntent(): PendingIntent? = null

    open fun getDeleteIntent(): PendingIntent? = null

    open fun getDefaults(): Int = 0

    open fun getSound(): Uri? = null

    open fun getLargeIcon(): Bitmap? = null

    open fun getWhen(): Long = System.currentTimeMillis()

    fun getString(resId: Int): String = context.getString(resId)

    /**
     * Whether the message content may be shown. The global setting defaults to on only while the
     * app password is off; the account's own setting, when stored, overrides it.
     */
    fun shouldShowPreview(): Boolean {
        val envManager = EnvManager.getInstance()
        val showContext = PreferenceUtils.getBoolean(context, "isShowNotificationContext", !envManager.isPasswordEnabled)
        return account?.settings?.getNotificationPreviewSetting(showContext) ?: showContext
    }
}
