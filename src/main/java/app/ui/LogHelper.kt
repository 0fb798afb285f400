package app.ui

import android.util.Log

/** Log calls written as LogHelper; they print and write through [Logger2]. */
object LogHelper {
    /** Logs [prefix] followed by [msg] at verbose level. */
    @JvmStatic
    fun logWithPrefix(prefix: String, msg: String?, tag: String?) {
        Logger2.printLog(Log.VERBOSE, tag, prefix + msg)
    }
}
