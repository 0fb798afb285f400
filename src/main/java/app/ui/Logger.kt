/*
 * Most calls pass their arguments straight to one Logger2 method, so paired names reach the same
 * target. d and debug(tag, msg) both call Logger2.debug, w and warn(tag, msg) call Logger2.warn, e
 * and error(tag, msg, tr) call Logger2.error, and log and printLog call Logger2.printLog.
 */
package app.ui

import android.util.Log

/**
 * The log calls written as Logger: each one prints and writes through [Logger2].
 * [DEFAULT] is the same logger, for callers that keep a logger instance.
 */
object Logger {
    @JvmField
    val DEFAULT = this

    fun log(level: Int, tag: String?, msg: String) {
        Logger2.printLog(level, tag, msg)
    }

    fun printLog(level: Int, tag: String?, msg: String?) {
        Logger2.printLog(level, tag, msg)
    }

    fun d(tag: String?, msg: String) {
        Logger2.debug(tag, msg)
    }

    fun debug(msg: String) {
        Logger2.debug(msg)
    }

    fun debug(tag: String?, msg: String) {
        Logger2.debug(tag, msg)
    }

    fun info(tag: String?, msg: String) {
        Logger2.info(tag, msg)
    }

    fun w(tag: String?, msg: String) {
        Logger2.warn(tag, msg)
    }

    fun warn(tag: String?, msg: String) {
        Logger2.warn(tag, msg)
    }

    /**
     * A non-null tr is folded into one WARN line with no tag: msg, a space, then the stack trace
     * text. A null tr logs msg alone.
     */
    fun warn(msg: String, tr: Throwable?) {
        if (tr != null) {
            Logger2.printLog(Log.WARN, null, msg + " " + Log.getStackTraceString(tr))
        } else {
            Logger2.warn(msg)
        }
    }

    fun e(tag: String?, msg: String, tr: Throwable) {
        Logger2.error(tag, msg, tr)
    }

    fun error(msg: String) {
        Logger2.error(msg)
    }

    fun error(tag: String?, msg: String, tr: Throwable) {
        Logger2.error(tag, msg, tr)
    }

    /**
     * With tr null, msg alone goes through the one-argument Logger2.error, with no tag.
     */
    fun error(msg: String, tr: Throwable?) {
        if (tr != null) {
            Logger2.error(null, msg, tr)
        } else {
            Logger2.error(msg)
        }
    }

    fun reportError(msg: String, tr: Throwable) {
        Logger2.reportError(msg, tr)
    }
}
