/*
 * Small callbacks keyed by a string that drive AppExecutor's bookkeeping. Case 0 shows the key as
 * a warning snackbar, case 1 clears the key's last-run time, and cases 2 and 3 hand off to case 4
 * on the main thread. Case 4 drains at most one pending job per pass. Each drained job gets a
 * case-3 action as its completion callback, so jobs queued under one key run one after another
 * until cancelableMap has none left.
 */
package app.accounts

import app.notify2.MailNotifier
import android.util.Log
import app.ui.LogHelper
import app.folder.AppExecutor
import app.folder.TimedJob
import app.ui.Logger2
import app.ui.model.NotModifiedException
import mail.widget.ActionDispatchHolder

class AsyncTaskAction(
    private val key: String,
    private val caseIndex: Int
) : () -> Unit {

    override operator fun invoke() {
        when (caseIndex) {
            0 -> {
                Logger2.printLog(Log.INFO, "SendMailWorker", "[send] snackbar message : " + key)
                ActionDispatchHolder.dispatcher.show(null, key, null, MailNotifier.TYPE_WARN, -1, null)
            }
            1 -> {
                AppExecutor.lastExecutedTimes.remove(key)
                Logger2.verbose("[async/executeOrIgnore] $key was over")
            }
            2 -> {
                Logger2.verbose("[async/asyncWhenIdleOrLatest] $key done")
                AppExecutor.runOnMain(AsyncTaskAction(key, 4))
            }
            3 -> {
                Logger2.verbose("[async/asyncWhenIdleOrLatest] $key pending job complete")
                AppExecutor.runOnMain(AsyncTaskAction(key, 4))
            }
            else -> {
                // A pending job exists only if cancelableMap holds one for this key. Otherwise the
                // throttle entry is dropped and the key counts as idle.
                val holder = AppExecutor.cancelableMap[key]
                if (holder != null) {
                    @Suppress("UNCHECKED_CAST")
                    val action = AppExecutor.cancelableMap.remove(key)!! as (() -> Unit) -> Unit
                    Logger2.verbose("[async/asyncWhenIdleOrLatest] $key pending job execute")
                    AppExecutor.throttleMap[key] = TimedJob<Unit>({ action.invoke(AsyncTaskAction(key, 3)) }, System.currentTimeMillis())
                    try {
                        action.invoke(AsyncTaskAction(key, 3))
                    } catch (e: Throwable) {
                        // Failures are only logged, with NotModifiedException getting the shorter
                        // message-only form.
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                    }
                } else {
                    Logger2.verbose("[async/asyncWhenIdleOrLatest] $key job complete")
                    AppExecutor.throttleMap.remove(key)
                }
            }
        }
    }
}
