package app.ui

import android.util.Log

/** Log calls written as ExtensionLogger; they print and write through [Logger2]. */
object ExtensionLogger {
    /** Logs [prefix] followed by [msg] at verbose level. */
    @JvmStatic
    fun logPrefixed(prefix: String, msg: String?, tag: String?) {
        Logger2.printLog(Log.VERBOSE, tag, prefix + msg)
    }
}
