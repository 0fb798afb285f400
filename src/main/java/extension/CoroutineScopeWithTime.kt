package extension

import android.util.Log
import android.os.SystemClock
import androidx.work.ListenableWorker
import app.ui.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Runs block in its own coroutine scope and logs under tag how long it took; a run longer than
 * warnMillis is logged as a warning.
 */
suspend fun <T> coroutineScopeWithTime(tag: String, warnMillis: Long, block: suspend CoroutineScope.() -> T): T {
    val start = SystemClock.elapsedRealtime()
    try {
        return coroutineScope(block)
    } finally {
        val elapsed = SystemClock.elapsedRealtime() - start
        Logger2.printLog(if (elapsed > warnMillis) Log.WARN else Log.INFO, "Timer", "[$tag] elapsed $elapsed ms")
    }
}

/** The worker form: the log names the worker run as well. */
suspend fun <T> coroutineScopeWithTime(tag: String, worker: ListenableWorker, warnMillis: Long, block: suspend CoroutineScope.() -> T): T =
    coroutineScopeWithTime("$tag ${worker.id}", warnMillis, block)
