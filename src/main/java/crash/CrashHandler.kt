package crash

import app.log.LogFileWriter
import app.ui.Logger2

/**
 * Default handler for uncaught exceptions: logs the crash with its thread, flushes the log file
 * and hands over to the handler that was installed before.
 */
class CrashHandler : Thread.UncaughtExceptionHandler {
    // Read before this handler is installed as default, or it would capture and call itself.
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Logger2.error("MailCrash", "MailCrash:" + thread.name + " tid:" + thread.id, throwable)
        // Flushed before delegating, since the default handler usually ends the process.
        (LogFileWriter.instanceHolder.value as LogFileWriter).flush()
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
