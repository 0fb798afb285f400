/*
 * Builds the notification shown after a message is sent or saved as a draft. Title and description
 * pick their strings from the draft flag. The subtitle names the first distinct recipient, how
 * many others there are, and the subject. Tapping opens StartActivity on the drafts, self or sent
 * folder of the account. No expanded style is supplied.
 */
package app.send.progress

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import app.folder2.SFolderFactory
import app.mail.util.MailUtils
import app.ui.MessageUtils
import app.uri.DaumMailUris

import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder

class SendSuccessNotification(
    context: Context,
    account: Account?,
    writeEntity: WriteEntity?
) : SendNotification(
    context, account, writeEntity
) {
    override fun getDescription(): CharSequence {
        val context = this.context
        val messageRes: Int =
            if (isDraft()) R.string.notification_success_save else R.string.notification_success_send
        return context.getString(messageRes)
    }

    override fun getTitle(): CharSequence {
        val context = this.context
        return if (isDraft()) {
            context.getString(R.string.write_status_save_complete)
        } else {
            context.getString(R.string.write_status_send_complete)
        }
    }

    override fun getSubtitle(): CharSequence {
        val entity = this.entity
        // recipients of all fields, one per e-mail address
        val recipients = listOf(
            MessageUtils.parseBubbleAddresses(entity?.to ?: ""),
            MessageUtils.parseBubbleAddresses(entity?.cc ?: ""),
            MessageUtils.parseBubbleAddresses(entity?.bcc ?: "")
        ).flatten().distinctBy { it.getEmail() }
        val sb = StringBuilder()
        // With three distinct recipients, the first one's name is followed by the plural string
        // for 2, then " - " and the subject; with no recipients only the subject is shown.
        if (!recipients.isEmpty()) {
            sb.append(recipients.first().getName())
            if (recipients.size > 1) {
                sb.append(
                    context.resources
                        .getQuantityString(
                            R.plurals.notification_append_char,
                            recipients.size - 1,
                            (recipients.size - 1)
                        )
                )
            }
            sb.append(" - ")
        }
        sb.append(getSubjectOrDefault())
        return sb.toString()
    }

    /**
     * Returning null leaves this notification without an expanded style.
     */
    override fun getTarget(): NotificationCompat.Style? {
        return null
    }

    override fun getContentIntent(): PendingIntent {
        var account: Account? = this.account
        // When no account was given, the default account is used; the !! throws if there is none.
        if (account == null) {
            account = MailUtils.getAccountManager().getDefaultAccount()!!
        }
        val uri: Uri
        // Drafts open this account's drafts folder. Other sends open this account's self or sent folder.
        if (isDraft()) {
            val id = account.id
            uri = DaumMailUris.folderUri(SFolderFactory.idOf(DraftsFolder::class.java), id, 0L)
        } else {
            val entity = this.entity
            // Accounts with isIncomingCinnamon set use the Daum folder classes, others the generic
            // ones; the sent-folder branch below follows the same rule.
            uri = if (entity != null && entity.isToMe) {
                val id = account.id
                DaumMailUris.folderUri(
                    SFolderFactory.idOf(if (account.isIncomingCinnamon) DaumSelfFolder::class.java else SelfFolder::class.java),
                    id,
                    0L
                )
            } else {
                val id = account.id
                DaumMailUris.folderUri(
                    SFolderFactory.idOf(if (account.isIncomingCinnamon) DaumSentFolder::class.java else SentFolder::class.java),
                    id,
                    0L
                )
            }
        }
        // Drafts bring back an existing StartActivity by clearing the activities above it; other
        // results start it with FLAG_ACTIVITY_NEW_TASK.
        val flags = if (isDraft()) {
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } else {
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val intent = Intent(
            context,
            StartActivity::class.java
        )
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        intent.flags = flags
        intent.putExtra("doNotShowSplash", true)
        // The request code is the account id's hash plus 19000, e.g. 19005 for id 5, which keeps
        // it apart from the failure notification's 18000 offset for the same account.
        // FLAG_UPDATE_CURRENT refreshes the intent when a later success arrives for that account.
        return PendingIntent.getActivity(
            context,
            java.lang.Long.hashCode(account.id) + 19000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
