package app.folder

import android.os.Handler
import android.os.Looper
import app.accounts.AsyncTaskAction
import app.executor.ThreadPools
import app.ui.Logger2
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Runs work on the main thread (now, posted or delayed), on the common pool, and keyed work that is
 * debounced (only the last request within the delay runs) or throttled (requests while one runs
 * are ignored).
 */
object AppExecutor {
    private const val TAG = "AppExecutor"

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** executeUnlessThrottled: key to the start time of the run that is still in force. */
    @JvmField
    val lastExecutedTimes = ConcurrentHashMap<String, Long>()

    /** asyncWhenIdleOrLatest: key to the job waiting for the running one to finish. */
    @JvmField
    val cancelableMap = ConcurrentHashMap<String, Any>()

    /** asyncWhenIdleOrLatest: key to the job that runs now. */
    @JvmField
    val throttleMap = ConcurrentHashMap<String, Any>()

    /** asyncLast: key to the runnable that is posted and not yet run. */
    @JvmField
    val lastTasks = ConcurrentHashMap<String, KeyedAsyncRunnable>()

    /** debounce: key to the posted runnable and the time of the first request it stands for. */
    private val debounced = ConcurrentHashMap<String, Pair<Runnable, Long>>()

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    // ---- main thread ----

    /** Runs at once on the main thread, or posts to it from another thread. */
    @JvmStatic
    fun runOnMain(action: Runnable) {
        if (isMainThread()) action.run() else mainHandler.post(action)
    }

    @JvmStatic
    fun runOnMain(action: () -> Unit) = runOnMain(Runnable { action() })

    @JvmStatic
    fun runOnMainThread(action: Runnable) = runOnMain(action)

    @JvmStatic
    fun runOnMainThread(action: () -> Unit) = runOnMain(action)

    /** Always posts to the main thread, so it runs after the current message. */
    @JvmStatic
    fun runMainPosted(action: Runnable) {
        mainHandler.post(action)
    }

    @JvmStatic
    fun runMainPosted(action: () -> Unit) = runMainPosted(Runnable { action() })

    @JvmStatic
    fun post(action: Runnable) = runMainPosted(action)

    @JvmStatic
    fun post(action: () -> Unit) = runMainPosted(action)

    @JvmStatic
    fun postToMainHandler(action: Runnable) = runMainPosted(action)

    @JvmStatic
    fun postToMainHandlerDelayed(action: Runnable, delay: Long) {
        mainHandler.postDelayed(action, delay)
    }

    @JvmStatic
    fun runMainDelayed(delay: Long, action: Runnable) {
        mainHandler.postDelayed(action, delay)
    }

    @JvmStatic
    fun runMainDelayed(delay: Long, action: () -> Unit) = runMainDelayed(delay, Runnable { action() })

    @JvmStatic
    fun postDelayed(delay: Long, action: Runnable) = runMainDelayed(delay, action)

    @JvmStatic
    fun postDelayed(delay: Long, action: () -> Unit) = runMainDelayed(delay, action)

    @JvmStatic
    fun postDelayed(action: Runnable, delay: Long) = runMainDelayed(delay, action)

    // ---- background ----

    /** Runs on the common pool. */
    @JvmStatic
    fun execute(action: Runnable) {
        ThreadPools.commonPool.execute(action)
    }

    @JvmStatic
    fun execute(action: () -> Unit) = execute(Runnable { action() })

    /** Runs on a thread of its own. */
    @JvmStatic
    fun executeThread(action: Runnable) {
        Thread(action, "AppExecutor-thread").start()
    }

    /** Runs at once off the main thread, or hands the work to the common pool from the main thread. */
    @JvmStatic
    fun runOffMainThread(action: () -> Unit) {
        if (isMainThread()) execute(action) else action()
    }

    /** Blocks the calling thread until the suspending block completes. */
    @JvmStatic
    fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.runBlocking(EmptyCoroutineContext, block)

    /** Blocks the calling thread, checking the condition every interval ms until it holds. */
    @JvmStatic
    fun repeatUntilTrue(interval: Long, condition: () -> Boolean) {
        while (!condition()) {
            Thread.sleep(interval)
        }
    }

    // ---- debounce ----

    /**
     * Debounces on the main thread: a new request under the same key replaces the posted one, so
     * only the last request runs, delay ms after it came. With a limit, a run is not put off past
     * limit ms after the first request of the burst.
     */
    private fun debounceInternal(key: String, delay: Long, limit: Long, action: Runnable) {
        val now = System.currentTimeMillis()
        var firstRequest = now
        var task: Runnable? = null
        task = Runnable {
            // Only the runnable still registered under the key may remove it.
            if (debounced[key]?.first === task) debounced.remove(key)
            action.run()
        }
        val previous = debounced.put(key, Pair(task, now))
        if (previous != null) {
            mainHandler.removeCallbacks(previous.first)
            firstRequest = previous.second
            debounced[key] = Pair(task, firstRequest)
        }
        var wait = delay
        if (limit > 0L) {
            val left = firstRequest + limit - now
            if (left < wait) wait = if (left < 0L) 0L else left
        }
        mainHandler.postDelayed(task, wait)
    }

    @JvmStatic
    fun debounceById(key: String, delay: Long, action: Runnable) = debounceInternal(key, delay, 0L, action)

    @JvmStatic
    fun debounceById(key: String, delay: Long, action: () -> Unit) = debounceById(key, delay, Runnable { action() })

    @JvmStatic
    fun debounceById(type: EventType, delay: Long, action: Runnable) = debounceById(type.name, delay, action)

    @JvmStatic
    fun debounceById(type: EventType, delay: Long, action: () -> Unit) = debounceById(type.name, delay, action)

    @JvmStatic
    fun debounceByIdWithLimit(type: EventType, delay: Long, limit: Long, action: Runnable) =
        debounceInternal(type.name, delay, limit, action)

    @JvmStatic
    fun debounceByIdWithLimit(type: EventType, delay: Long, limit: Long, action: () -> Unit) =
        debounceByIdWithLimit(type, delay, limit, Runnable { action() })

    @JvmStatic
    fun debounce(type: EventType, delay: Long, action: Runnable) = debounceById(type, delay, action)

    @JvmStatic
    fun debounce(type: EventType, delay: Long, action: () -> Unit) = debounceById(type, delay, action)

    @JvmStatic
    fun debounce(type: EventType, delay: Long, limit: Long, action: Runnable) =
        debounceByIdWithLimit(type, delay, limit, action)

    @JvmStatic
    fun debounceByKeyDelay(jobKey: String, delay: Long, action: Runnable) = debounceById(jobKey, delay, action)

    @JvmStatic
    fun debounceByKeyDelay(jobKey: String, delay: Long, action: () -> Unit) = debounceById(jobKey, delay, action)

    /** Drops the posted, not yet run request under the key. */
    @JvmStatic
    fun cancelDebounced(key: String) {
        debounced.remove(key)?.let { mainHandler.removeCallbacks(it.first) }
    }

    /** Folder-updated events under one key (a side menu's own) are gathered into one run. */
    @JvmStatic
    fun postReduceFolderUpdate(jobKey: String, action: Runnable) = debounceById(jobKey, 300L, action)

    // ---- throttle ----

    /**
     * Runs the action unless a run under the same key started less than interval ms ago and has
     * not called its finish callback. The action gets the callback that ends the run.
     */
    @JvmStatic
    fun executeUnlessThrottled(key: String, interval: Long, action: (() -> Unit) -> Unit) {
        val now = System.currentTimeMillis()
        val last = lastExecutedTimes[key]
        if (last != null && now - last < interval) {
            Logger2.verbose(TAG, "[async/executeOrIgnore] $key ignored")
            return
        }
        lastExecutedTimes[key] = now
        action(AsyncTaskAction(key, 1))
    }
}
