/*
 * Builds a WriteEntity addressed to the sender's own address from an Intent's subject and text
 * plus the given attachments. It uses the default send account, else the default account, and
 * returns null if neither exists. The body is followed by the account's signature and turned into
 * HTML. Attachments over the account's size limit are marked big or cause MaxSizeException.
 */
package app.write.address

import android.app.Activity
import android.content.Intent
import app.mail.util.MailUtils
import app.ui.MailStringUtils
import app.ui.MessageUtils
import app.update.EnvManager
import mail.attachment.SenderItem
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonSenderItem
import net.daum.android.mail.legacy.exception.MaxSizeException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.write.model.AttachmentItem

object WriteEntityFactory {
    fun buildWriteEntity(activity: Activity, intent: Intent?, attachment: List<AttachmentItem>): WriteEntity? {
        val application = activity.applicationContext
        val acctMgr = MailUtils.getAccountManager()
        val defaultSendAccountId = EnvManager.getInstance().defaultSendAccountId
        val senderItem: SenderItem
        var account = acctMgr.getAccountById(defaultSendAccountId)
        if (account == null) {
            account = MailUtils.getAccountManager().getDefaultAccount()
            if (account == null) {
                return null // no account
            }
        }
        val name: String = account.name
        val email: String = account.email
        senderItem = SenderItem(account, name, email)
        val addressItem: DaumAddressItem = BubbleAddressItem(name, email)
        val subject =
            intent?.extras?.getCharSequence(Intent.EXTRA_SUBJECT)
        val maxLen = 50
        val body = intent?.extras?.getCharSequence(Intent.EXTRA_TEXT)
        val writeEntity = WriteEntity()
        writeEntity.accountId = account.id
        writeEntity.from = senderItem.formatAddress()
        // The recipient is the sender's own address, matching setToMe(true) below.
        writeEntity.to = addressItem.toFormattedString()
        writeEntity.cc = ""
        writeEntity.bcc = ""
        writeEntity.setCommandType(11)
        writeEntity.setToMe(true)
        // Without a subject, fall back to the first attachment's name, then the start of the body
        var title: String? = subject?.toString()
        // Only a missing subject falls back; an empty subject stays an empty title.
        if (title == null) {
            title =
                if (!attachment.isEmpty()) {
                    attachment[0].name
                } else {
                    var paste: String? = null
                    if (body != null) {
                        // With a 120-character body, min(50, 120) = 50, so the first 50 characters
                        // become the title.
                        paste = body.subSequence(0, maxLen.coerceAtMost(body.length)).toString()
                    }
                    // With no attachments and no body, the no_title string is used.
                    paste
                        ?: application.getString(R.string.no_title)
                }
        }
        writeEntity.subject = title
        var content = ""
        if (body != null) {
            val contentBuilder =
                MessageUtils.buildSignature(application, account)
            // The body goes in front of the signature text.
            contentBuilder.insert(0, body)
            content = MailStringUtils.toHtmlBody(contentBuilder) ?: ""
        }
        writeEntity.setContent(content)
        // The largest limit, 26,214,400 bytes, fits in an Int.
        val contentSize = MailSendUtils.sizeLimitBytes(account.email).toInt()
        val account_max_mail_size = MailSendUtils.sizeLimitLabel(account.email)
        // Attachments beyond the size limit are sent as large files, if the account supports it
        var totalSize: Long = 0
        for (item in attachment) {
            val size = item.size
            // An item counts only if it fits within the limit both on its own and together with
            // those already counted; big items are not added to the total. With a 10 MB limit and
            // items of 6 MB then 5 MB, the second would make 11 MB. On an incoming-Cinnamon
            // account it is marked big; on any other account the call throws.
            if (contentSize >= size && contentSize >= totalSize + size) {
                totalSize += size
                continue
            } else if (account.isIncomingCinnamon) {
                item.isBig = true
                continue
            } else {
                // The message carries the label from sizeLimitLabel, such as 10MB.
                throw MaxSizeException(account_max_mail_size)
            }
        }
        writeEntity.setAttachFiles(attachment)
        return writeEntity
    }

    /**
     * Daum senders with a Daum mail address are shown with the Daum account's name.
     */
    fun resolveSenderName(
        senderItem: CinnamonSenderItem,
        daumAccount: Account,
    ): String? {
        // Other sender types or domains keep the item's own name, which may be null.
        var name: String? = senderItem.name
        if ("DAUM" == senderItem.type) {
            if (senderItem.email.endsWith("@daum.net") || senderItem.email.endsWith(
                    "@hanmail.net")
            ) {
                name = daumAccount.name
            }
        }
        return name
    }
}
