/*
 * Maps an integer kind to a fixed check on a single argument. Each Predicate kind casts its
 * argument to Throwable and answers whether it is one of a set of mail or network exception types.
 * SideEffect only casts its argument to Message and returns Unit. The companion exposes one shared
 * instance per kind, so callers pick a filter by name instead of by number.
 */
package app.accounts

import android.os.Message
import com.sun.mail.smtp.SMTPSendFailedException
import com.sun.mail.smtp.SMTPSenderFailedException
import java.net.ConnectException
import java.net.UnknownHostException
import javax.mail.AuthenticationFailedException
import net.daum.android.mail.legacy.exception.AbstractStatusException

internal fun interface ExceptionFilter : Function1<Any?, Any?> {
    override operator fun invoke(param: Any?): Any?

    class Predicate(private val kind: Int) : ExceptionFilter {
        override fun invoke(param: Any?): Any {
            return when (kind) {
                1 -> {
                    // A null or non-Throwable argument makes the cast throw in every Predicate
                    // kind, rather than yielding false.
                    param as Throwable
                    param is AuthenticationFailedException
                }

                2 -> {
                    val e = param as Throwable
                    e is SMTPSenderFailedException
                }

                3 -> {
                    val e = param as Throwable
                    e is SMTPSendFailedException
                }

                4 -> {
                    val e = param as Throwable
                    e is AbstractStatusException || e is ConnectException || e is UnknownHostException
                }

                5 -> {
                    val e = param as Throwable
                    e is SMTPSenderFailedException
                }

                else -> {
                    val e = param as Throwable
                    e is SMTPSendFailedException
                }
            }
        }
    }

    class SideEffect(private val kind: Int) : ExceptionFilter {
        override fun invoke(param: Any?) {
            when (kind) {
                0 -> {
                    param as Message
                }
            }
        }
    }

    companion object {
        val messageFilter: ExceptionFilter = SideEffect(0)

        val mailExceptionFilter: ExceptionFilter = Predicate(1)

        val senderFailedFilter: ExceptionFilter = Predicate(2)

        val sendFailedFilter: ExceptionFilter = Predicate(3)

        val networkFilter: ExceptionFilter = Predicate(4)

        val senderFailedRetryFilter: ExceptionFilter = Predicate(5)

        val sendFailedRetryFilter: ExceptionFilter = Predicate(6)
    }
}
