package app.login3

import javax.mail.b_2
import net.daum.android.mail.legacy.exception.MailWrapperException

/**
 * True only for MailWrapperException or b_2; any other throwable yields false.
 */
object LoginFailureFilter : (Throwable) -> Boolean {
    override fun invoke(ex: Throwable): Boolean = ex is MailWrapperException || ex is b_2
}
