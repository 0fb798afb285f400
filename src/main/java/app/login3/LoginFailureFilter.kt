package app.login3

import javax.mail.AuthenticationFailedException
import net.daum.android.mail.legacy.exception.MailWrapperException

/**
 * True only for MailWrapperException or AuthenticationFailedException; any other throwable yields false.
 */
object LoginFailureFilter : (Throwable) -> Boolean {
    override fun invoke(ex: Throwable): Boolean = ex is MailWrapperException || ex is AuthenticationFailedException
}
