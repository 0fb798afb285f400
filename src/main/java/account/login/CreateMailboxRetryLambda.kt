/*
 * Decides whether a failed mailbox step is tried again, given the error and the attempt number.
 * Along the way it may refresh the account held in accountRef, so a later attempt reads fresh
 * login data. A failed refresh is only logged and never changes the answer returned.
 */
package account.login

import android.util.Log
import app.ui.Logger2
import app.ui.model.ApiException
import app.ui.model.NotModifiedException
import kotlinx.coroutines.flow.FlowCollector
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import javax.mail.AuthenticationFailedException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import mail.util.MailUtils
import net.daum.mf.login.model.MailLoginAccount
import app.ui.LogHelper

class CreateMailboxRetryLambda(private val accountRef: Ref.ObjectRef<MailLoginAccount?>) {
    /**
     * Returns whether to retry: AuthenticationFailedException and a 500 allow only attempts below 2; other errors wait 3 s
     * and allow attempts up to 10.
     */
    suspend operator fun invoke(flow: FlowCollector<Array<CinnamonFolderInfo>?>, error: Throwable, attempt: Long): Boolean {
        Logger2.printLog(Log.VERBOSE, "LoginInterface", "[create mailbox retry:$attempt ${error.localizedMessage}", )
        var retry = false
        if (error is AuthenticationFailedException) {
            retry = attempt < 2
            try {
                // This replaces the account in accountRef. If the element is unset, the !! throws
                // inside the try, the catch logs it, and the retry decision already made still
                // stands.
                accountRef.element = MailUtils.fetchLoginAccount(accountRef.element!!)
            } catch (e: Throwable) {
                // A NotModifiedException is logged as a plain message. Any other failure is logged
                // as an error together with the throwable.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
        } else if (error is ApiException && error.code == 500) {
            retry = attempt < 2
        } else {
            // Only this branch waits here; AuthenticationFailedException and 500 return without delay.
            delay(3000L)
            // Worked example: attempt 10 still retries and attempt 11 stops, while the two
            // branches above already stop at attempt 2.
            retry = attempt <= 10
            // refresh the account when the mailbox is missing, and on every fifth attempt
            if (error is ApiException && error.code == 403 && error.localizedMessage?.contains("mbox not found") == true
                || attempt % 5 == 0L
            ) {
                try {
                    accountRef.element = MailUtils.fetchLoginAccount(accountRef.element!!)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
            }
        }
        return retry
    }
}
