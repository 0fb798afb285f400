package app.read.listener

import net.daum.android.mail.legacy.exception.SizeException

/**
 * The causes a failed mail load is told apart by: out of memory, a body too long to show (which
 * also asks for the alert on the page in view).
 */
object ErrorPredicates {
    val IS_OUT_OF_MEMORY: (Throwable) -> Boolean = { it is OutOfMemoryError }

    val IS_TOO_LONG: (Throwable) -> Boolean = { it is SizeException }

    val NEEDS_ALERT: (Throwable) -> Boolean = { it is SizeException }
}
