package sending

import account.AccountManager2
import android.content.Context
import app.send.CinnamonSender
import app.send.SendCommand
import app.send.SmtpSender
import net.daum.android.mail.legacy.exception.PartialSuccessException
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * Picks the sender of a mail to send: the mail API for accounts read through it, SMTP for all
 * others (as the older AbstractSender.createSender did).
 */
object SendCommandBuilder {
    fun build(context: Context, entity: WriteEntity): SendCommand {
        // A missing account fails like SendMailWorker.prepareSend does.
        val account = AccountManager2.instance.getAccountById(entity.accountId)
            ?: throw PartialSuccessException("no account " + entity.accountId, -1, false)
        return if (account.isIncomingCinnamon) {
            CinnamonSender(context, account, entity)
        } else {
            SmtpSender(context, account, entity)
        }
    }
}
