/*
 * Logs each failure and returns true only for an Exception with times under 2, so times 0 and 1
 * retry and 2 stops.
 */
package push

import android.util.Log
import app.ui.Logger2

class RetryOnExceptionCondition : (Int, Throwable) -> Boolean {
    override operator fun invoke(times: Int, e: Throwable): Boolean {
        Logger2.printLog(Log.VERBOSE, "TokenManager", "times:$times e: $e")
        return times < 2 && e is Exception
    }

    companion object {
        val RETRY_ON_EXCEPTION: RetryOnExceptionCondition = RetryOnExceptionCondition()
    }
}
