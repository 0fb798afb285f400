/*
 * Builds the shared parts of a mail notification over BaseNotification, with subclasses supplying
 * messageCount, subject and preview text, both styles, intent extras and the action and reply
 * intents. The base methods pick style, subtitle, title and actions from messageCount and
 * shouldShowPreview(): several messages lead to the inbox style and no actions, and one message
 * leads to the message style with reply, read and delete. Channel id, delete intent, sound and the
 * defaults number come from the account.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.core.app.NotificationCompat
import app.dao.MailDao
import app.ui.MailStringUtils
import app.view.animation.nullIfBlank
import content.AccountNotification
import content.ItemsProvider
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.notification.receiver.NotificationReceiver
import notification2.BaseNotification

abstract class BaseMailNotification(
	context: Context,
	account: Account
) : BaseNotification(context, account), AccountNotification, ItemsProvider {

	/**
	 * Bolds the sender's first name. With nameOnly the text is the name alone; otherwise it is the
	 * name, a space and the subject, and a subject that nullIfBlank turns to null becomes the
	 * no_title string. Example: name Kim with a blank subject gives "Kim " plus that string, bold
	 * over the first 3 chars.
	 */
	protected fun buildSubjectSpan(
		address: String?,
		subject: String?,
		nameOnly: Boolean
	): SpannableString {
		val name = MailStringUtils.getFirstName(address ?: "")
		val subjectText = subject?.nullIfBlank() ?: getString(R.string.no_title)
		val text = if (nameOnly) name else "$name $subjectText"
		val span = SpannableString(text)
		run {
			span.setSpan(StyleSpan(Typeface.BOLD), 0, name?.length ?: 0, 0)
		}
		return span
	}

	protected abstract val messageCount: Int

	protected abstract val subjectText: String

	protected abstract val previewText: String

	protected abstract fun addExtras(intent: Intent)

	protected abstract fun createInboxStyle(): NotificationCompat.Style

	protected abstract fun createMessageStyle(): NotificationCompat.Style

	protected abstract fun createActionIntent(action: String): PendingIntent

	protected abstract fun createReplyIntent(): PendingIntent

	override fun getItems(): List<NotificationCompat.Action> {
		// Actions show only for a single message that is not empty, and subclasses may redefine
		// emptiness.
		if (messageCount > 1) return emptyList()
		if (isEmptyNotification()) return emptyList()

		return listOf(
			NotificationCompat.Action(
				R.drawable.icon_m_reply,
				context.resources.getString(R.string.reply),
				createReplyIntent()
			),
			NotificationCompat.Action(
				R.drawable.icon_m_read,
				context.resources.getString(R.string.read),
				createActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ")
			),
			NotificationCompat.Action(
				R.drawable.icon_m_remove,
				context.resources.getString(R.string.delete),
				createActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE")
			)
		)
	}

	override fun getTarget(): NotificationCompat.Style? {
		// A hidden preview gives no expanded style, and a count of zero falls to the message
		// style.
		return if (!shouldShowPreview()) {
			null
		} else if (messageCount > 1) {
			createInboxStyle()
		} else {
			createMessageStyle()
		}
	}

	protected open fun isEmptyNotification(): Boolean {
		return messageCount == 0
	}

	override fun getSubtitle(): CharSequence? {
		return if (!shouldShowPreview()) {
			account!!.displayName
		} else if (messageCount == 1) {
			previewText.nullIfBlank() ?: getString(R.string.message_list_content_empty)
		} else {
			subjectText.nullIfBlank() ?: account!!.displayName
		}
	}

	override fun getDescription(): CharSequence? {
		// The subject is used only for one shown message. Otherwise the plural format is filled
		// with the count, e.g. 3 messages fill it with 3.
		return if (subjectText.isNotEmpty() && shouldShowPreview() && messageCount == 1) {
			subjectText
		} else {
			String.format(
				context.resources.getQuantityString(
					R.plurals.notification_new_message_count_format,
					messageCount
				), messageCount
			)
		}
	}

	override fun getChannelId(): String {
		return "${account!!.channelGroupId}_new_mail_channel_id"
	}

	override fun getDeleteIntent(): PendingIntent {
		val intent = Intent(context, NotificationReceiver::class.java)
		intent.action = "net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE"
		intent.setPackage(context.packageName)
		addExtras(intent)
		// Request code 12000 plus the account id hash gives one delete intent per account, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		return PendingIntent.getBroadcast(
			context, 12000 + java.lang.Long.hashCode(account?.id ?: 0L), intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
	}

	override fun getDefaults(): Int {
		return account?.let {
			MailDao.FOURTH_INSTANCE.getFolderByType(
				context, it.id, InboxFolder::class.java
			)
		}?.let {
			// Never below 1: an inbox with 0 unread still yields 1, as does a missing account or
			// inbox.
			Math.max(it.unreadCount, 1)
		} ?: 1
	}

	override fun getPriority(): Int {
		return NotificationCompat.PRIORITY_HIGH
	}

	override fun getSound(): Uri? {
		val account = account!!
		return when (account.settings.pushType) {
			2 -> account.settings.pushSoundUri
			3 -> account.settings.pushSoundUri
			else -> null
		}
	}
}
