package app.log

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import app.folder.AppUtils
import app.folder.FileUtil
import app.mail.task.TaskRunnable
import app.mail.util.MailUtils
import app.ui.Logger2
import task.dispatch.DispatchRunnable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

internal class LogFileWriter {

    companion object {
        /** The holder of the log file paths below. */
        val serviceLocator: Companion
            get() = this

        /**
         * Path of log file [index] (0 the current one, 1 to 9 the older ones): for example
         * filesDir/daummail_log_0.log, or filesDir/daummail_log_3.log.gz when compressed.
         */
        @JvmStatic
        fun getLogPath(index: Int, doCompress: Boolean): String {
            val base = MailUtils.getApplicationInstance().applicationContext.filesDir.toString() + File.separator + "daummail_log"
            return base + "_" + index + ".log" + (if (doCompress) ".gz" else "")
        }
        /**
         * The writer is created once, on first access, under a lock. The caller has to cast the
         * value from Any.
         */
        val instanceHolder: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, SupplierLambda.writerFactory)

        /** The reader side of the log files (Java callers read it as LogFileWriter.lock). */
        @JvmField
        val lock: Companion = this

        /**
         * Hands every line of the log files to callback, oldest file first (the archives 9 down to
         * 0, then the current log), each file read under a shared file lock by LogFileLineReader
         * (which ends each file with callback(path, "", true)). Missing files are skipped.
         */
        fun forEachLine(decodeBase64: Boolean, callback: (String, String, Boolean) -> Unit) {
            val files = (9 downTo 0).map { File(getLogPath(it, true)) } + File(getLogPath(0, false))
            for (file in files) {
                if (!file.exists()) continue
                try {
                    FileInputStream(file).use { input ->
                        val channel = input.channel
                        val fileLock = channel.lock(0L, Long.MAX_VALUE, true)
                        try {
                            LogFileLineReader(file, callback, decodeBase64)(file, channel, fileLock)
                        } finally {
                            fileLock.release()
                        }
                    }
                } catch (e: Throwable) {
                    Logger2.error("FileLogUtil", "forEachLine " + file.name, e)
                }
            }
        }

        /**
         * Writes the log lines that contain [filter] ("" takes every line), oldest first as
         * [forEachLine] reads them, into one zip (cacheDir/daummail_log.zip holding
         * daummail_log.txt) and gives its path. Read on the IO scheduler, delivered on the main
         * thread.
         */
        fun readSyncLog(filter: String, decodeBase64: Boolean): Single<String> = Single.fromCallable {
            val zipFile = File(AppUtils.getCacheDirectory(), "daummail_log.zip")
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                zip.putNextEntry(ZipEntry("daummail_log.txt"))
                forEachLine(decodeBase64) { _, line, end ->
                    if (!end && line.contains(filter)) {
                        zip.write((line + "\n").toByteArray())
                    }
                }
                zip.closeEntry()
            }
            zipFile.path
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    val pid = Process.myPid()
    val pending: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    /**
     * The daemon thread does not keep the process alive. The first task runs 2 seconds after the
     * writer is created.
     */
    val handler = Handler(HandlerThread("FileWriter").also { it.isDaemon = true }.also { it.start() }.looper).also { it.postDelayed(TaskRunnable(4), 2000L) }

    fun shiftFiles(oldestFile: File) {
        if (!oldestFile.exists()) {
            // Walking from 8 down to 0 moves each archive to slot i+1 before the next lower one is
            // renamed into that slot.
            for (i in 8 downTo 0) {
                try {
                    val oldFile = getLogPath(i, true)
                    val newFile = getLogPath(i + 1, true)
                    FileUtil.renameFile(oldFile, newFile)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        } else {
            // gzip the current log into the first archive, then shift the archives
            val startLog = getLogPath(0, false)
            val startGzLog = getLogPath(0, true)
            FileUtil.zipAndCopy(startLog, startGzLog)
            FileUtil.fileSize(File(startLog))

            for (i in 8 downTo 0) {
                try {
                    val oldFile = getLogPath(i, true)
                    val newFile = getLogPath(i + 1, true)

                    FileUtil.renameFile(oldFile, newFile)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        }
    }

    fun flush() { schedule(SupplierLambda.unitFactory) }

    fun schedule(callback: () -> Any) {
        val appContext = MailUtils.getApplicationOrNull() ?: return
        // Nothing is scheduled without an application or with under 30 MB free (31,457,280 bytes).
        // Pending lines stay queued.
        if ((appContext.filesDir?.usableSpace ?: 0L) < 30 * 1024 * 1024) return
        handler.post(DispatchRunnable(14, this, callback))
    }

    fun log(type: String, tag: String, msg: String, force: Boolean) {
        val threadPid = Process.myTid()

        val items = pending
        val versionCode = AppUtils.getAppVersionCode()
        // The fields are not zero-padded, and MONTH is zero-based. March 5 at 09:07:03.042 prints
        // "3-5 9:7:3 42".
        val date = "%d-%d %d:%d:%d %d".format(
            *Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }.let { cal ->
                arrayOf(
                    1 + cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH],
                    cal[Calendar.HOUR_OF_DAY],
                    cal[Calendar.MINUTE],
                    cal[Calendar.SECOND],
                    cal[Calendar.MILLISECOND]
                )
            }
        )
        // The thread id equals the process id only on the main thread.
        val pidOrThread = if (threadPid == pid) "main" else "$threadPid"
        items.add("${versionCode} ${type} ${date} ${pidOrThread} $tag ${msg}")
        // A flush is requested once 100 lines are queued, or right away when forced.
        if (items.size >= 100 || force) {
            flush()
        }
    }
}
