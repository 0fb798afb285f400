/*
 * Ongoing notification shown while the send service runs. It has no account or message, so its
 * subtitle is the given status text. It is the only send notification here that reports enabled.
 */
package app.send.progress

import android.content.Context

import androidx.core.app.NotificationCompat

import content.OngoingItem

import net.daum.android.mail.R

class SendingNotification(context: Context, val statusText: String) :
    SendNotification(context, null, null), OngoingItem {
    override fun getDescription(): CharSequence {
        return context.getString(R.string.send_service_foreground_title)
    }

    override fun getSubtitle(): CharSequence {
        return statusText
    }

    override fun getTarget(): NotificationCompat.Style? {
        return null
    }

    override fun getTitle(): CharSequence? {
        return null
    }
}
