/*
 * Builds the notification shown when sending or saving a message fails. It reuses
 * SendNotification's subject and draft logic. It shows the subject and error message in an
 * expanded text style. On tap it opens StartActivity with a writeFromFail URI for the message's
 * account and passes the error message as an extra.
 */
package app.send.progress

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import app.folder.MailTextUtils
import app.mail.util.MailUtils

import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity

class SendFailureNotification(
    context: Context,
    account: Account,
    writeEntity: WriteEntity,
    val errorMessage: String
) : SendNotification(
    context, account, writeEntity
) {
    override fun getChannelId(): String {
        return "warn_mail_channel_id"
    }

    override fun getDescription(): CharSequence {
        val context = this.context
        val messageRes: Int =
            if (isDraft()) R.string.notification_fail_save else R.string.notification_fail_send
        return context.getString(messageRes)
    }

    override fun getTarget(): NotificationCompat.Style {
        val builder = NotificationCompat.BigTextStyle()
        builder.setBigContentTitle(getDescription())
        val entity = this.entity
        // The account id comes from the entity, or is -2 when there is no entity; the !! throws if
        // no account has that id.
        val account: Account =
            MailUtils.getAccountManager().getAccountById(if (entity != null) entity.accountId else -2L)!!
        builder.setSummaryText(account.email)
        // The expanded text is the subject or the no-title string, then a blank line, then the
        // error message.
        val sb = StringBuilder()
        sb.append(getSubjectOrDefault())
        sb.append("\n\n")
        sb.append(errorMessage)
        val sb2 = sb.toString()
        builder.bigText(sb2)
        return builder
    }

    override fun getLabel(): String {
        return ""
    }

    override fun getContentIntent(): PendingIntent {
        val entity = this.entity
        val accountId = if (entity == null) -2L else entity.accountId
        val uri = Uri.parse(
            MailTextUtils.formatWithLocale(
                "%s://%s?%s=%s",
                "daummail",
                "writeFromFail",
                "accountId",
                accountId
            )
        )
        val intent = Intent(context, StartActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.data = uri
        intent.putExtra("writeFail", true)
        intent.putExtra("writeFailMessage", errorMessage)
        intent.putExtra("doNotShowSplash", true)
        // The request code is the account id's hash plus 18000, e.g. 18005 for id 5. With
        // FLAG_UPDATE_CURRENT, a later failure for the same account replaces the extras of the
        // earlier intent, error message included.
        return PendingIntent.getActivity(
            context,
            java.lang.Long.hashCode(accountId) + 18000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getPriority(): Int {
        return Notification.PRIORITY_HIGH
    }
}
