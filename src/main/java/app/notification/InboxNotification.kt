/*
 * Supplies BaseMailNotification with the content of a new-mail notification for one account's
 * messages: its expanded styles, its tap, action and reply intents, and its subject, preview and
 * count texts. The first message in the list drives every single-message part, while the inbox
 * style lists up to ten messages. getContentIntent opens that message when the list holds exactly
 * one, and otherwise opens the account's unread folder. Each PendingIntent request code is the
 * hash of the account id plus a fixed offset per intent kind, and FLAG_UPDATE_CURRENT makes a
 * later notification for the same account replace the stored extras.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannedString
import android.text.TextUtils
import app.dao.MailDao
import androidx.core.app.NotificationCompat
import app.folder.MailTextUtils
import app.folder2.SFolderFactory
import app.mail.util.MailUtils
import app.uri.DaumMailUris
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import net.daum.android.mail.notification.receiver.NotificationReceiver

class InboxNotification(context: Context, account: Account, val messages: List<SMessage>)
    : BaseMailNotification(context, account) {
    /**
     * Null for an empty list, in which case ids fall back to 0 and texts to empty strings;
     * getContentIntentOfSingle runs only when the list has exactly one message, so its message!!
     * has a value.
     */
    val message: SMessage?

    init {
        message = if (messages.isEmpty())
            null
        else
            messages[0]
    }

    override fun createInboxStyle(): NotificationCompat.Style {
        // The style cuts each text to the notification length limit itself.
        val style = NotificationCompat.InboxStyle()

        style.setBigContentTitle(getDescription())
        style.setSummaryText(account!!.email)
        // Caps the expanded lines at ten: fifteen messages show the first ten, and three messages
        // show all three.
        val upperLimit = messages.subList(0, Math.min(messages.size, 10))
        for (item in upperLimit) {
            val text = buildSubjectSpan(item.getDisplayFrom(), item.getDisplaySubject(), false)
            style.addLine(text)
        }

        return style
    }

    override fun createMessageStyle(): NotificationCompat.Style {
        val contents = NotificationCompat.BigTextStyle()
        contents.setBigContentTitle(getDescription())
        contents.setSummaryText(account?.email ?: "")

        // The preview is appended under the subject line only when it is non-empty and
        // shouldShowPreview() allows it; otherwise the big text is the subject line alone.
        val desc = if (!message?.getPreviewText().isNullOrEmpty() && shouldShowPreview()) {
            SpannedString(
                TextUtils.concat(buildSubjectSpan(message?.getDisplayFrom(), message?.getDisplaySubject(), true), "\n", message?.getPreviewText() ?: "")
            )
        } else {
            val subject = buildSubjectSpan(message?.getDisplayFrom(), message?.getDisplaySubject(), true)
            SpannedString(subject)
        }
        contents.bigText(desc)

        return contents
    }

    override fun createActionIntent(action: String): PendingIntent {
        val appContext = context

        val intent = Intent(appContext, NotificationReceiver::class.java)
        intent.action = action
        intent.`package` = appContext.packageName
        intent.putExtra("accountId", message?.accountId ?: 0L)
        intent.putExtra("messageId", message?.id ?: 0L)
        intent.putExtra("doNotShowSplash", true)

        // The request code offsets keep the intent kinds apart for one account: for account id 5,
        // Long.hashCode gives 5, so the read action uses 15005, other actions 12005, reply 14005
        // and content 13005.
        val offset = when (action) {
            "net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ" -> 15000
            else -> 12000
        }

        return PendingIntent.getBroadcast(appContext,
            java.lang.Long.hashCode(account?.id ?: 0L) + offset,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun createReplyIntent(): PendingIntent {
        val appContext = context

        val intent = Intent(appContext, StartActivity::class.java)
        intent.action = Intent.ACTION_VIEW

        intent.data = Uri.parse(MailTextUtils.formatWithLocale("%s://%s?%s=%s",
            "daummail", "reply", "messageId", message?.id ?: 0L))

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("doNotShowSplash", true)

        return PendingIntent.getActivity(
            appContext,
            java.lang.Long.hashCode(account?.id ?: 0L) + 14000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun getContentIntent(): PendingIntent? {
        return if (messages.size == 1) {
            getContentIntentOfSingle()
        } else {
            getContentIntentOfMultiple()
        }
    }

    private fun getContentIntentOfSingle(): PendingIntent? {
        val appContext = context
        val messageTemp = message!!
        val myAccount = account ?: return null
        // A non-combined account with a stored positive folderId opens that folder; otherwise the
        // unread folder is used, in its cinnamon variant for cinnamon accounts.
        val folder = when {
            !myAccount.isCombined && messageTemp.folderId > 0 -> {
                MailDao.DEFAULT_INSTANCE.getFolder(appContext, messageTemp.folderId)
            }

            myAccount.isIncomingCinnamon -> {
                MailUtils.getFolder(appContext, myAccount, 0L, DaumUnreadFolder::class.java)
            }

            else -> {
                MailUtils.getFolder(appContext, myAccount, 0L, UnreadFolder::class.java)
            }
        }

        val intent = Intent(appContext, StartActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = DaumMailUris.messageUri(
            myAccount.id, folder!!.id,
            SFolderFactory.idOf(folder.javaClass), messageTemp.id
        )
        // Adds CLEAR_TASK, which the multi-message content intent does not set.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("doNotShowSplash", true)

        return PendingIntent.getActivity(
            appContext,
            java.lang.Long.hashCode(myAccount.id) + 13000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun getContentIntentOfMultiple(): PendingIntent? {
        val appContext = context
        val myAccount = account ?: return null
        // Several messages open the unread folder rather than any message's own folder, whether or
        // not the account is combined.
        val folder = if (myAccount.isIncomingCinnamon) {
            MailUtils.getFolder(appContext, myAccount, 0L, DaumUnreadFolder::class.java)
        } else {
            MailUtils.getFolder(appContext, myAccount, 0L, UnreadFolder::class.java)
        }

        val intent = Intent(appContext, StartActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = DaumMailUris.folderUri(SFolderFactory.idOf(folder.javaClass), myAccount.id, folder.id)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("doNotShowSplash", true)

        return PendingIntent.getActivity(
            appContext,
            java.lang.Long.hashCode(myAccount.id) + 13000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override val subjectText: String get() = message?.getDisplaySubject() ?: ""

    /**
     * Trimmed of surrounding whitespace; empty when there is no message or no preview.
     */
    override val previewText: String get() = message?.getPreviewText()?.trim()?.toString() ?: ""

    override fun addExtras(intent: Intent) {
        // 추가로 넣을 extra가 없음
    }

    /**
     * Counts every message, not only the ten listed in the inbox style.
     */
    override val messageCount: Int get() = messages.size
}
