package notification2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

/**
 * Account authentication failure. [isSmtp] marks a failure of the outgoing server (sending), whose
 * tap opens the outgoing settings; otherwise the tap opens the screen that logs the account in
 * again.
 */
class AuthErrorNotification(
    context: Context,
    account: Account,
    val errorMessage: String,
    val isSmtp: Boolean
) : BaseNotification(context, account) {

    override fun getDescription(): CharSequence = context.resources.getString(R.string.error_auth_account_title)

    override fun getSubtitle(): CharSequence? = account!!.displayName

    override fun getTitle(): CharSequence = getDescription()

    override fun getTarget(): NotificationCompat.Style {
        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(getDescription())
        style.setSummaryText(getSubtitle())
        style.bigText(errorMessage)
        return style
    }

    override fun getContentIntent(): PendingIntent {
        val account = account!!
        val intent: Intent
        if (isSmtp) {
            intent = Intent(context, AccountManualSettingOutgoingActivity::class.java)
            intent.putExtra("manualAccount", account)
            intent.putExtra("inputMode", true)
            intent.putExtra("errorMessage", errorMessage)
        } else if (account.isDaum) {
            intent = Intent(context, AccountSettingActivity::class.java)
            intent.putExtra("accountId", account.id)
            // The account screen starts the login again for this account.
            intent.putExtra("cinnamon_account_relogin", true)
        } else if (account.isGmailWithToken) {
            intent = Intent(context, GoogleLoginActivity::class.java)
            intent.putExtra("account", account)
        } else {
            intent = Intent(context, AccountManualSettingIncomingActivity::class.java)
            intent.putExtra("manualAccount", account)
            intent.putExtra("inputMode", true)
            intent.putExtra("errorMessage", errorMessage)
            // incomingType 1 is IMAP and 2 is POP3; other types leave the extra unset.
            if (account.isIncomingImap) {
                intent.putExtra("incomingType", 1)
            } else if (account.isIncomingPop3) {
                intent.putExtra("incomingType", 2)
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The account id is the request code, so each account keeps its own intent and a newer
        // failure replaces the older one.
        return PendingIntent.getActivity(
            context, account.id.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getPriority(): Int = NotificationCompat.PRIORITY_HIGH

    override fun getChannelId(): String = "warn_mail_channel_id"
}
