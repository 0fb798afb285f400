/*
 * Classifies throwables for error handling: kinds 0 and 2 match AuthenticationFailedException, and
 * kinds 1, 3 and any other value match SocketTimeoutException. The companion holds shared
 * instances that call sites reuse.
 */
package app.account.command

import java.net.SocketTimeoutException

// lambda for reuse
class ExceptionMatcher(val kind: Int) : (Any) -> Any {
    fun matches(e: Throwable): Boolean = when(kind) {
        0 -> e is javax.mail.AuthenticationFailedException
        1 -> e is SocketTimeoutException
        2 -> e is javax.mail.AuthenticationFailedException
        else -> e is SocketTimeoutException
    }

    override fun invoke(value: Any): Any {
        return when(kind) {
            // A non-Throwable value for kinds 0–3, or a non-String for other kinds, throws
            // ClassCastException.
            0, 1, 2, 3 -> matches(value as Throwable)
            else -> value as String
        }
    }

    companion object {

        @JvmField
        val MESSAGING_ERROR = ExceptionMatcher(0)

        @JvmField
        val TIMEOUT_ERROR = ExceptionMatcher(1)

        @JvmField
        val MESSAGING_ERROR_FALLBACK = ExceptionMatcher(2)

        @JvmField
        val TIMEOUT_ERROR_FALLBACK = ExceptionMatcher(3)

        @JvmField
        val IDENTITY = ExceptionMatcher(4)
    }
}
