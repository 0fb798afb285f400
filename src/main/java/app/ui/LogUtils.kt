package app.ui

import android.util.Log

/** Log calls written as LogUtils; they print and write through [Logger2]. */
object LogUtils {
    /** Logs [prefix] followed by [msg] at verbose level. */
    @JvmStatic
    fun log(prefix: String, msg: String?, tag: String?) {
        Logger2.printLog(Log.VERBOSE, tag, prefix + msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String, tr: Throwable) {
        Logger2.error(tag, msg, tr)
    }
}
