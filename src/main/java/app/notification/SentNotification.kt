/*
 * Builds a notification for a list of sent-mail pushes, reusing BaseMailNotification's channel,
 * delete intent, sound and style choice. It lists sender names in the subtitle, counts sent
 * messages in the title, offers no actions and opens the sent-noti folder on tap. Because
 * subjectText and previewText throw, every base method that would read them is overridden.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.SpannedString
import androidx.core.app.NotificationCompat
import app.folder2.SFolderFactory
import app.ui.MailStringUtils
import app.uri.DaumMailUris
import app.view.animation.nullIfBlankTrimmed
import mail.message.MessageIdentity
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import kotlin.math.min

class SentNotification(
	context: Context,
	account: Account,
	private val pushList: List<MessageIdentity>
) : BaseMailNotification(context, account) {

	private val firstPush = pushList.firstOrNull()

	override val messageCount: Int
		get() = pushList.size

	/**
	 * Both texts throw. getSubtitle and getDescription are overridden below, so the base code
	 * never reads them.
	 */
	override val subjectText: String
		get() {
			throw RuntimeException("do not use")
		}

	override val previewText: String
		get() {
			throw RuntimeException("do not use")
		}

	override fun addExtras(intent: Intent) {
		val push = firstPush
		intent.putExtra("type", push?.type ?: "MAIL")
		intent.putExtra("maxId", push?.accountId ?: 0L)
	}

	override fun createInboxStyle(): NotificationCompat.Style {
		// The style cuts each text to the notification length limit itself.
		val builder = NotificationCompat.InboxStyle()
			.setBigContentTitle(getDescription())
			.setSummaryText(account?.email ?: "")
		// Uses the raw subject, not a decoded one, for at most ten lines.
		pushList.subList(0, min(pushList.size, 10)).map {
			buildSubjectSpan(it.address, it.subject, false)
		}.forEach { builder.addLine(it) }
		return builder
	}

	override fun createMessageStyle(): NotificationCompat.Style {
		return NotificationCompat.BigTextStyle().also { style ->
			style.setBigContentTitle(getDescription())
			style.setSummaryText(account?.email ?: "")
			style.bigText(SpannedString(buildSubjectSpan(
				firstPush?.address,
				firstPush?.subject,
				false
			)))
		}
	}

	/**
	 * Sent notifications carry no actions at any count.
	 */
	override fun getItems(): List<NotificationCompat.Action> {
		return listOf()
	}

	override fun createActionIntent(action: String): PendingIntent {
		return PendingIntent.getService(
			context, 0, Intent(), PendingIntent
				.FLAG_IMMUTABLE
		)
	}

	override fun createReplyIntent(): PendingIntent {
		return PendingIntent.getService(
			context, 0, Intent(), PendingIntent
				.FLAG_IMMUTABLE
		)
	}

	override fun getSubtitle(): CharSequence? {
		return if (!shouldShowPreview()) {
			account!!.displayName
		} else {
			val builder = StringBuilder()
			// Example: names Kim, empty and Lee become "Kim, Lee". If none remain, the account
			// name is shown.
			pushList
				.map { MailStringUtils.getFirstName(it.address) }
				.filter { !it.isNullOrEmpty() }
				.forEach {
					builder.append(it)
					builder.append(", ")
				}
			// The trailing ", " of the last name goes.
			if (builder.endsWith(", ")) builder.setLength(builder.length - 2)
			builder.toString()
				.nullIfBlankTrimmed() ?: account!!.displayName
		}
	}

	override fun getDescription(): CharSequence? {
		val size = pushList.size
		// Always the sent-count plural, e.g. 2 messages fill the format with 2; there is no
		// subject case.
		return String.format(
			context.resources.getQuantityString(
				R.plurals.notification_sent_noti_count_format, size
			), size
		)
	}

	override fun getContentIntent(): PendingIntent {
		val intent = Intent(context, StartActivity::class.java).apply {
			action = Intent.ACTION_VIEW
			// Opens the sent-noti folder for the account with folder id 0, under request code base
			// 16000.
			data = (
					DaumMailUris.folderUri(
						SFolderFactory.idOf(
							DaumSentNotiFolder::class.java
						), account!!.id, 0
					))
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
			putExtra("doNotShowSplash", true)
			addExtras(this)
		}
		return PendingIntent.getActivity(
			context, 16000 + java.lang.Long.hashCode(account?.id ?: 0L), intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
	}

	override fun getDefaults(): Int {
		// Returns the push count itself instead of the inbox unread count the base class uses.
		return pushList.size
	}

}
