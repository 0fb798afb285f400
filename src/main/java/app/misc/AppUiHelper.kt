package app.misc

import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.update.EnvManager
import net.daum.android.mail.R

/**
 * The app's own helpers that the callers reach by this name: notification checks and the text
 * colours of the Compose screens. Also the base of the read events. It stands in the app's own
 * package, not under javax.mail.internet where the callers first named it: a class of the app under
 * javax.* is loaded outside the app's class loader on the host (Robolectric takes no javax.* class).
 */
open class AppUiHelper {

    /**
     * Colours of the Compose mail rows: title, sub text, divider and subject (unreadSubjectDark is
     * the subject of an unread mail in dark mode).
     */
    class Colors(
        val titleText: Color,
        val subText: Color,
        val divider: Color,
        val subject: Color,
        val unreadSubjectDark: Color
    )

    companion object {
        private fun colors(context: Context) = Colors(
            Color(ContextCompat.getColor(context, R.color.mail_text_normal)),
            Color(ContextCompat.getColor(context, R.color.mail_text_sub)),
            Color(ContextCompat.getColor(context, R.color.mail_divider_color_row)),
            Color(ContextCompat.getColor(context, R.color.message_list_row_text_subject)),
            Color(ContextCompat.getColor(context, R.color.dark_main_font_color))
        )

        @Composable
        fun mailColors(): Colors = colors(LocalContext.current)

        /**
         * The same colours for a caller that holds the composer itself.
         */
        @OptIn(InternalComposeApi::class)
        fun mailColors(composer: Composer): Colors = colors(composer.consume(LocalContext))

        /**
         * True when the app may not post notifications (switched off in the system settings).
         * Without a context nothing can be checked, and false is returned.
         */
        @JvmStatic
        fun areNotificationsBlocked(context: Context?): Boolean =
            context != null && !NotificationManagerCompat.from(context).areNotificationsEnabled()

        /**
         * True when the default notification channel makes a sound or shows a heads-up, so a
         * foreground notification there would disturb the user.
         */
        @JvmStatic
        fun isNoisyNotificationChannel(): Boolean {
            val manager = EnvManager.getInstance().application
                ?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val channel = manager?.getNotificationChannel("default_channel_id") ?: return false
            return channel.importance >= NotificationManager.IMPORTANCE_DEFAULT
        }

        /**
         * True on a long screen (the walkthrough's indicator then takes its fixed bottom padding).
         */
        @JvmStatic
        fun isLongScreen(context: Context): Boolean =
            context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_LONG_MASK ==
                android.content.res.Configuration.SCREENLAYOUT_LONG_YES

        /**
         * Height of the system navigation bar in pixels, 0 when the platform has none.
         */
        @JvmStatic
        fun navigationBarHeight(context: Context): Int {
            val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }
    }
}
