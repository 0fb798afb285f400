/*
 * Retry rule: returns true only while times is below 2 and the error, or its direct cause, is a
 * TimeoutException.
 */
package app.folder

import java.util.concurrent.TimeoutException

class TimeoutRetryPredicate private constructor() : Function2<Int, Throwable, Boolean> {
    override fun invoke(times: Int, e: Throwable): Boolean = if (times < 2) (e is TimeoutException || e.cause is TimeoutException) else false

    companion object {
        val TIMEOUT_RETRY = TimeoutRetryPredicate()
    }
}
