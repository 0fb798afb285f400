package app.send.progress

import android.app.PendingIntent
import android.content.Context
import app.dispatch.ActionTarget
import app.notification.NotificationAction
import content.ContentItem
import content.ItemsProvider
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * The parent gets no entity for this item.
 */
class DelayedSendItem(context: Context, account: Account, private val cancelIntent: PendingIntent?) : SendNotification(context, account, null),
    ItemsProvider {

    override fun getSubtitle(): CharSequence? = getString2(R.string.write_status_delay_complete)

    override fun getDescription(): CharSequence? = concatTwo(getString2(R.string.notification_ing_send), subjectOrDefault)

    /**
     * Adds one cancel action only when a cancel intent was given; otherwise there are no actions.
     */
    override val items: List<ContentItem>
        get() = cancelIntent?.let { persistentCancelIntent ->
            listOf(NotificationAction(R.drawable.i_refusal, with(context) {
                getString(R.string.message_list_cancel_sent)
            }, persistentCancelIntent))
        } ?: emptyList<ContentItem>()

    /**
     * Unlike the progress item, this item has no target and no title.
     */
    override val target: ActionTarget? get() = null

    override val title: CharSequence? get() = null

}
