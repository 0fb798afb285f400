/*
 * Supplies the notification text while a sent mail can still be called back: a fixed
 * delay-complete subtitle, and a description that joins the sending label with the subject. No
 * title and no expanded style are set.
 */
package app.send.progress

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import content.ItemsProvider
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import unnamed.CommonUtils

/**
 * The cancel window of a sent mail: its subject, and the cancel action.
 */
class DelayedSendItem(context: Context, account: Account, entity: WriteEntity, private val cancelIntent: PendingIntent?) : SendNotification(context, account, entity),
    ItemsProvider {

    override fun getSubtitle(): CharSequence = getString(R.string.write_status_delay_complete)

    override fun getDescription(): CharSequence? = CommonUtils.concatTwo(getString(R.string.notification_ing_send), getSubjectOrDefault())

    override fun getItems(): List<NotificationCompat.Action> =
        cancelIntent?.let { persistentCancelIntent ->
            listOf(NotificationCompat.Action(R.drawable.i_refusal, with(context) {
                getString(R.string.message_list_cancel_sent)
            }, persistentCancelIntent))
        } ?: emptyList<NotificationCompat.Action>()

    override fun getTarget(): NotificationCompat.Style? = null

    override fun getTitle(): CharSequence? = null

}
