package app.ui

import android.util.Log

/** Log calls written as MessageLog; they print and write through [Logger2]. */
object MessageLog {
    /** Logs [prefix] followed by [msg] at verbose level. */
    @JvmStatic
    fun logMessage(prefix: String, msg: String?, tag: String?) {
        Logger2.printLog(Log.VERBOSE, tag, prefix + msg)
    }
}
