/*
 * Base for send commands: subclasses implement execute, reporting progress through the reporter
 * and returning a result or null, and may check cancelled, which cancel sets.
 */
package app.send

import android.content.Context
import app.accounts.SendMailProgressReporter
import app.mail.compose.WriteEntityHelper
import mail.util.MailUtils
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity

abstract class SendCommand(
    val context: Context,
    val account: Account,
    val entity: WriteEntity
) {
    val sendQueue = MailUtils()
    val entityHolder = WriteEntityHelper(entity)
    var cancelled = false

    open fun cancel() {
        cancelled = true
    }

    abstract fun execute(progressUpdater: SendMailProgressReporter): ICinnamonSendResult?
}
