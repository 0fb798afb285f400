/*
 * Wraps Firebase Crashlytics and Performance. When the companion is first initialised, it records
 * a few custom keys about the app state. Traces come from createTrace, and measure times a block
 * between start and stop.
 */
package app.update

import app.ui.LogHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import com.google.firebase.perf.metrics.Trace
import net.daum.android.mail.MailApplication

abstract class PerfTrace {

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Any Throwable is logged and gives null, so callers must handle a missing instance.
         */
        @JvmStatic
        fun getAnalytics(): FirebaseCrashlytics? = try {
            FirebaseCrashlytics.getInstance()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }


        /**
         * Runs once, when the companion is initialised on first use of any member. Each key has
         * its own try, so one failure does not skip the rest. set_lock calls
         * EnvManager.getInstance, so this reads preferences and accounts.
         */
        init {
            getAnalytics()?.run {
                try {
                    setCustomKey("account_count", MailUtils.getAccountManager().accounts.size.toString())
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                try {
                    setCustomKey(
                        "set_lock",
                        EnvManager.getInstance().isPasswordEnabled.toString()
                    )
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                try {
                    // is_debug and debuggable both record the same debugForceLog flag.
                    setCustomKey("is_debug", MailApplication.debugForceLog.toString())
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                try {
                    setCustomKey("debuggable", MailApplication.debugForceLog.toString())
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        }

        /**
         * The requested name is used only when a Crashlytics instance is available. Otherwise the
         * trace is named "null".
         */
        @JvmStatic
        fun createTrace(name: String): Trace {
            return getAnalytics()?.let {
                Trace.create(name)
            }
                ?: Trace.create("null")
        }

        @JvmStatic
        inline fun measure(
            name: String,
            block: (Trace) -> Unit,
        ) {
            // stop runs in finally, so the trace ends even when block throws. The exception still
            // propagates.
            createTrace(name).apply {
                try {
                    start()
                    block(this)
                } finally {
                    stop()
                }
            }
        }
    }
}
