/*
 * Builds, closes and tests account connections. createConnection picks a client from the account's
 * incoming protocol and from whether the caller sends: an IMAP or POP3 client for receiving, an
 * SMTP connection for sending with either protocol, and an AccountCleanup for Cinnamon accounts
 * whatever isSend is. closeConnection tears a connection down, and createConnectionSingle wraps a
 * ValidateAccountCommand in a Single with a one-minute limit.
 */
package app.account.command

import app.ui.LogHelper
import cinnamon.api.AccountCleanup
import app.delegate.Releasable
import app.ui.Logger2
import app.ui.model.NotModifiedException
import imap.ImapClientFactory
import java.util.concurrent.TimeUnit
import javax.mail.NoSuchProviderException
import app.write.address.MailSendUtils
import net.daum.android.mail.legacy.model.Account
import app.pop3.Pop3Client
import app.folder.RxHelper
import io.reactivex.Single
import smtp.SmtpConnection

object ConnectionFactory {
    @Throws(NoSuchProviderException::class)
    fun createConnection(account: Account, isSend: Boolean): Releasable? {
        return if (account.isIncomingImap && !isSend) {
            // Both numeric arguments are smaller (5000 and 10000 instead of 10000 and 55000) when
            // either of the two account checks in the conditions holds.
            ImapClientFactory.createImapClient(
                account,
                if (account.iskakaoImap() || account.isNaver) 5000 else 10000,
                if (account.iskakaoImap() || account.isNaver) 10000 else 55000
            )
        } else if (account.isIncomingImap && isSend) {
            val transport = MailSendUtils.createSmtpTransport(account, false).getTransport("smtp")
            SmtpConnection(transport)
        } else if (account.isIncomingPop3 && !isSend) {
            Pop3Client(account)
        } else if (account.isIncomingPop3 && isSend) {
            val transport = MailSendUtils.createSmtpTransport(account, false).getTransport("smtp")
            SmtpConnection(transport)
        } else if (account.isIncomingCinnamon) {
            AccountCleanup(account)
        } else {
            // An account with none of the three incoming types gets null, which closeConnection
            // also accepts.
            null
        }
    }

    fun closeConnection(connection: Releasable?) {
        // cancel() connects (see ConnectManager); release runs even when it throws. An exception from
        // connecting still reaches the caller. A
        // null connection does nothing.
        try {
            connection?.cancel()
        } finally {
            // release failures are only logged
            try {
                connection?.release()
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
        }
    }

    fun createConnectionSingle(account: Account, isSend: Boolean, checkOutgoing: Boolean): Single<ConnectionTestResult> {
        val observable =
            Single.create(ValidateAccountCommand(account, checkOutgoing, isSend))
        // If ValidateAccountCommand has not emitted within one minute, the Single fails with a
        // TimeoutException. The RxHelper transformer then sets its schedulers.
        return observable
            .timeout(1L, TimeUnit.MINUTES)
            .compose(RxHelper.applyScheudlerSingle<ConnectionTestResult>())
    }
}
