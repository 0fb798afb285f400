/*
 * Turns a list of pushed new-mail identities into a notification, with the first push as the one
 * shown in detail. At construction the first push's stored message is read once. Its presence
 * decides whether actions appear and whether a tap opens that message or the unread folder.
 * Count-based choices in BaseMailNotification use pushList.size, so one push gets the big-text
 * style with reply, read and delete actions, and several get an inbox list. Every intent built
 * here calls addExtras, so receivers get the first push's type and accountId.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannedString
import app.dao.MailDao
import app.dao.MessageDao
import androidx.core.app.NotificationCompat
import app.folder.MailTextUtils
import app.folder2.SFolderFactory
import app.mail.util2.MailUtils
import app.uri.DaumMailUris
import mail.message.MessageIdentity
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import net.daum.android.mail.notification.receiver.NotificationReceiver
import kotlin.math.min

class MailPushNotification(
	context: Context,
	account: Account,
	private val pushList: List<MessageIdentity>
) : BaseMailNotification(context, account) {

	private val firstPush = pushList.firstOrNull()
	/**
	 * Looked up once at construction from the first push's mail id. It is null when the message
	 * isn't stored, which also makes the notification count as empty.
	 */
	private val previewMessage: SMessage? = (
			firstPush?.let {
				MessageDao.instance.findByAccountMailId(
					context, it.mailId, account.id
				)
			})

	override val messageCount: Int
		get() = pushList.size

	override val subjectText: String
		get() {
			// Only the first push's subject counts, trimmed and passed through
			// collapseReplyPrefix. It is empty when there is no push.
			val subjects = pushList.firstOrNull()?.decodeSubject()?.trim()?.toString() ?: ""
			return MailTextUtils.collapseReplyPrefix(subjects)
		}

	override val previewText: String
		get() {
			return previewMessage?.getPreviewText()?.trim()?.toString() ?: ""
		}

	override fun getContentIntent(): PendingIntent? {
		val account = account
		// Opening a single message needs an account, the stored message and its folder. Any miss,
		// or more than one push, opens the unread folder instead.
		return if (pushList.size == 1) {
			val push = firstPush!!
			if (account == null) {
				createUnreadIntent(context)
			} else if (previewMessage == null) {
				createUnreadIntent(context)
			} else {
				MailDao.FOURTH_INSTANCE.getFolderByFolderId(
					context, push.folderId, account.id
				)?.let { folder ->
					val intent = Intent(context, StartActivity::class.java).apply {
						action = Intent.ACTION_VIEW
						data = DaumMailUris.messageUri(
							account.id, folder.id,
							SFolderFactory.idOf(folder.javaClass),
							previewMessage.id
						)
						flags =
							Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
						putExtra("doNotShowSplash", true)
						addExtras(this)
					}
					// This shares request code 13000 plus the account hash with the unread intent,
					// and the differing data URI keeps the two pending intents apart.
					PendingIntent.getActivity(
						context, 13000 + java.lang.Long.hashCode(account.id), intent,
						PendingIntent.FLAG_UPDATE_CURRENT
								or PendingIntent.FLAG_IMMUTABLE
					)
				}
					?: createUnreadIntent(context)
			}
		} else {
			createUnreadIntent(context)
		}
	}

	override fun addExtras(intent: Intent) {
		val push = firstPush
		// maxId carries the first push's accountId, and both extras fall back to defaults when the
		// list is empty.
		intent.putExtra("type", push?.type ?: "MAIL")
		intent.putExtra("maxId", push?.accountId ?: 0L)
	}

	override fun createInboxStyle(): NotificationCompat.Style {
		// The style cuts each text to the notification length limit itself.
		val builder = NotificationCompat.InboxStyle()
			.setBigContentTitle(getDescription())
			.setSummaryText(account!!.email)
		// At most the first ten pushes become lines, each a sender name plus decoded subject: 14
		// pushes give 10 lines.
		pushList.subList(0, min(pushList.size, 10)).map {
			buildSubjectSpan(it.address, it.decodeSubject(), false)
		}.forEach { builder.addLine(it) }
		return builder
	}

	override fun createMessageStyle(): NotificationCompat.Style {
		return NotificationCompat.BigTextStyle().also { style ->
			style.setBigContentTitle(getDescription())
			style.setSummaryText(account?.email ?: "")
			style.bigText(SpannedString(buildSubjectSpan(
				firstPush?.address,
				firstPush?.decodeSubject(),
				true
			).let {
// previewText 가 있을때만 표시함
				if (previewMessage?.getPreviewText().isNullOrEmpty() || !shouldShowPreview()) {
					it
				} else {
					val previewText = previewMessage?.getPreviewText().orEmpty()
					// The preview goes on a second line after the name, e.g. "Kim\nSee you".
					it.toString() + "\n" + previewText
				}
			}))
		}
	}

	override fun createActionIntent(action: String): PendingIntent {
		val intent = Intent(context, NotificationReceiver::class.java).apply {
			this.action = action
			setPackage(context.packageName)
			// Ids come from the stored message, and are 0 when it was not found.
			putExtra("accountId", previewMessage?.accountId ?: 0L)
			putExtra("messageId", previewMessage?.id ?: 0L)
			putExtra("doNotShowSplash", true)
			addExtras(this)
		}
		// Read uses request code base 15000 and any other action 12000; the action string still
		// separates the latter from the delete intent.
		val pendingId =
			if (action == "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ") 15000 else 12000
		return PendingIntent.getBroadcast(
			context, pendingId + java.lang.Long.hashCode(account?.id ?: 0L), intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
	}

	override fun createReplyIntent(): PendingIntent {
		val intent = Intent(context, StartActivity::class.java).apply {
			action = Intent.ACTION_VIEW
			data = (
					Uri.parse(
						MailTextUtils.formatWithLocale(
							"%s://%s?%s=%s",
							"daummail",
							"reply",
							"messageId",
							previewMessage?.id ?: 0L
						)
					))
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
			putExtra("doNotShowSplash", true)
			addExtras(this)
		}

		return PendingIntent.getActivity(
			context, 14000 + java.lang.Long.hashCode(account?.id ?: 0L), intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
	}

	private fun createUnreadIntent(context: Context): PendingIntent? {
		// Returns null without an account, so getContentIntent may return null.
		return account?.let {
			// Combined accounts open UnreadFolder and others DaumUnreadFolder, both looked up with
			// folder id 0.
			val unreadFolder = if (it.isCombined) {
				MailUtils.getFolder(context, it, 0L, UnreadFolder::class.java)
			} else {
				MailUtils.getFolder(context, it, 0L, DaumUnreadFolder::class.java)
			}
			val intent = Intent(context, StartActivity::class.java).apply {
				action = Intent.ACTION_VIEW
				data = (
						DaumMailUris.folderUri(
							SFolderFactory.idOf(
								unreadFolder.javaClass
							), it.id, unreadFolder.id
						))
				flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
				putExtra("doNotShowSplash", true)
				addExtras(this)
			}
			PendingIntent.getActivity(
				context, 13000 + java.lang.Long.hashCode(it.id), intent,
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			)
		}
	}

	override fun isEmptyNotification(): Boolean {
		// Empty here means the first message isn't stored locally, which turns off the actions
		// even with pushes present.
		return previewMessage == null
	}
}
