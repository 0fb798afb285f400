/*
 * Base for one attachment download. Subclasses supply the key, paths, size, message lookup,
 * transfer and cancel hooks, while this class drives the run. enqueue picks an executor from the
 * request's feedback settings and calls start there. start reports onStart and skips the transfer
 * when isDownloaded is true; otherwise it marks the attachment not downloaded, arms a 60-second
 * watchdog and calls download. It then optionally copies the file and ends with onFinished,
 * onCanceled or onError, always followed by onComplete. The watchdog runs on the request's own
 * HandlerThread, and the companion checks free space before writing.
 */
package download

import android.util.Log
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.storage.StorageManager
import android.provider.MediaStore
import app.download.CallbackDispatcher
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.download3.DownloadedFileInfo
import app.download4.isContentUri
import app.error2.UnknownException
import app.executor.DownloadPoolType
import util.MailUtils
import app.ui.Logger2
import kotlinx.coroutines.runBlocking
import mail.sync4.MailHelper
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.exception.MailMessageException
import net.daum.android.mail.legacy.model.SMessage
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.properties.Delegates
import kotlin.random.Random

/**
 * The timeout thread started at construction is quit at the end of start, so the watchdog covers
 * one start call per instance.
 */
abstract class DownloadRequest(val param: DownloadParam) {
    abstract fun getUniqueKey(): String
    @Throws(Exception::class)
    abstract fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo?
    abstract fun getMessage(): SMessage?
    abstract fun getFileName():String   // displayFile
    abstract fun getFolderPath():String
    abstract fun getSavingPath(): String  // contains file name
    abstract fun getSize():Long
    /**
     * When true, start skips markNotDownloaded, the watchdog, the network check and download, and
     * goes straight to the optional copy and onFinished.
     */
    abstract fun isDownloaded(): Boolean
    /**
     * Called by timeoutRunnable on timeoutThread, not on the thread running start, and only while
     * canceled is false.
     */
    abstract fun onTimeout()
    abstract fun cancel()
    /**
     * start calls it with getMessage() just before the transfer, and only when isDownloaded is
     * false.
     */
    abstract fun markNotDownloaded(message: SMessage?)
    /**
     * Used by start only when param.isCopySDCard(); a non-null result is reported through onCopied
     * and replaces the download result.
     */
    abstract fun getExistingFile(): DownloadedFileInfo?

    val timeoutThread = HandlerThread("download timeout").also { it.start() }
    private val timeoutHandler = Handler(timeoutThread.looper)
    /**
     * Runs on timeoutThread 60 seconds after the latest scheduleTimeout unless removed first; for
     * a canceled request it only logs.
     */
    private val timeoutRunnable = Runnable {
        Logger2.printLog(
            Log.INFO,
            "DownLoadRequest",
            "[Downloader][downloader] download - timeout hit key=" + getUniqueKey()
        )
        if (canceled) {
            Logger2.printLog(
                Log.VERBOSE,
                "DownloadRequest",
                "[downloader] Timeout for task already canceled, skipping onTimeout"
            )
        } else {
            onTimeout()
        }
    }
    var timeoutMillis = 15_000
    /**
     * Wall-clock time of the last forwarded progress event; the initial zero lets the first
     * reportProgress call through.
     */
    private var lastProgressTime: Long = 0
    /**
     * Set by subclass cancel(). start reads it in its catch block to choose onCanceled over
     * onError, and timeoutRunnable reads it to skip onTimeout.
     */
    var canceled = false

    /**
     * Runs the download on the calling thread and reports each stage to the dispatcher.
     */
    fun start(callback: AttachmentCallback, onFinish: (suspend () -> Unit)? = null) {
        // 10000 means no notification id has been assigned yet
        if(notificationId == 10000){
            // Only the first start on a request takes a new id from MailHelper; an id set
            // beforehand, for example from nextNotificationId, is kept.
            notificationId = MailHelper.requestCodeAndIncrement
        }
        val dispatcher = CallbackDispatcher(callback)
        dispatcher.onStart(this)

        var result:DownloadedFileInfo? = null
        try {
            if(!isDownloaded()) {
                markNotDownloaded(getMessage())

                // The watchdog is armed before the network check and download; the finally block
                // removes it whether they succeed or throw.
                scheduleTimeout()

                // With no network, the UnknownException goes to the catch block and is reported
                // through onError, or through onCanceled if canceled is already set.
                if (!MailUtils.isNetworkAvailable(appContext())) {
                    throw UnknownException("network unavailable")
                }
                result = download( getMessage(), dispatcher)

                // emails download ends up with its total size
                dispatcher.onProgress(this, getSize(), getSize())
                // onFinish is a suspend lambda, so runBlocking blocks this worker thread until it
                // returns; it runs before onFinished is dispatched.
                onFinish?.let{ runBlocking { onFinish() }}
            }

            // Also runs when the file was already downloaded, so the copy happens without a new
            // transfer.
            if (param.isCopySDCard()) {
                val existingFile = getExistingFile()
                if (existingFile != null) {
                    dispatcher.onCopied(this, existingFile)
                    result = existingFile
                }
            }

            // A null result, such as the one ImapDownloadRequest.download returns, is replaced by
            // a DownloadedFileInfo built from getFolderPath() and getFileName().
            dispatcher.onFinished(this, result ?: DownloadedFileInfo(getFolderPath() + File.separator + getFileName(), getFileName()))
        } catch (e:Exception) {
            Logger2.error("Downloader", "[downloader] fail exception", e)
            if(canceled) {
                Logger2.printLog(Log.INFO, "Downloader", "[downloader] canceled")
                dispatcher.onCanceled(this)
            } else dispatcher.onError(this, e)
        } finally {
            // Cleanup and onComplete run on every path, so listeners get onComplete after
            // onFinished, onError or onCanceled.
            timeoutHandler.removeCallbacks(timeoutRunnable)
            timeoutThread.quitSafely()

            dispatcher.onComplete(this)
        }
    }

    /**
     * Starts at 10000, the unassigned value tested in start; each change to a different value is
     * logged.
     */
    var notificationId: Int by Delegates.observable(10000) { _, old: Int, new: Int ->
        if(new == 10000) assert(getMessage() == null)
        if(old != new) Logger2.printLog(Log.INFO, "Downloader", "notificationId updated $new request=$this")
    }

    override fun toString(): String {
        return "DownloadRequest: unique=${
            getUniqueKey().hashCode()} notiId:${notificationId} getDisplayFilename:${getFileName()} savingPath:${runCatching { getFolderPath() }.getOrNull()}"
    }

    /**
     * Removing the pending runnable first makes each call restart the 60-second countdown instead
     * of adding a second timeout.
     */
    fun scheduleTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
        timeoutHandler.postDelayed(timeoutRunnable, 60000L)
    }

    fun reportProgress(size:Long, callback: AttachmentCallback) {
        // Throttles progress to at most one event per 300 ms. With the last event at time T, a
        // call at T+100 ms is dropped and one at T+350 ms is forwarded; dropped values are not
        // replayed, and the total is always getSize().
        if (System.currentTimeMillis() - lastProgressTime > 300) {
            lastProgressTime = System.currentTimeMillis()
            callback.onProgress(this, size, getSize())
        }
    }

    /**
     * Runs start on a pool thread, not on the caller's, and passes no onFinish.
     */
    fun enqueue(callback: AttachmentCallback) {
        val task = Runnable { start(callback) }

        // background auto-downloads without any user-visible feedback use their own pool
        val pool = if (param.isShowSuccessToast() || param.isCopySDCard() || param.getUseNotification() != DownloadPolicy.NONE || param.isShowErrorToast()) {
            if (this is ImapDownloadRequest) DownloadPoolType.IMAP.executor else DownloadPoolType.URL.executor
        } else {
            DownloadPoolType.AUTO_DOWNLOAD.executor
        }

        pool.execute(task)
    }

    companion object {
        fun appContext(): Context {
            return MailApplication.getInstance().applicationContext
        }

        val counter = AtomicInteger(Random.nextInt(1000))

        /** A new notification id for a download (the same counter-based id start() assigns). */
        @JvmStatic
        fun nextNotificationId(): Int = MailHelper.requestCodeAndIncrement

        /**
         * Throws when the target storage cannot hold the request while keeping a 50MB reserve.
         */
        fun checkStorageAvailable(request: DownloadRequest, path: String) {
            val requestSize = request.getSize()
            val availableSize = directoryCreateAndCheckAvailable(appContext(), path)
            // Passes only if the size is strictly below the available space minus 52428800 bytes,
            // floored at 0. With 60 MB free, 10 MB is left, so a 5 MB request passes and a 10 MB
            // one throws; with under 50 MB free the limit is 0, so even a 0-byte request throws.
            if (requestSize < max(0L, availableSize - 52428800L)) {
                Logger2.printLog(Log.VERBOSE, "DownloadRequest", "[downloader] available $availableSize")
                return
            }
            throw MailMessageException("insufficent storage request=${requestSize / 1024}kb, remained=${availableSize / 1024}kb path=$path")
        }

        /**
         * Returns usable bytes where path will be written, or Long.MAX_VALUE when no volume or
         * parent directory is resolved, which lets checkStorageAvailable pass any size.
         */
        fun directoryCreateAndCheckAvailable(context: Context, path: String): Long {
            Logger2.printLog(Log.INFO, "Downloader", "[downloader] directoryCreateAndCheckAvailable $path")
            val availableSize: Long
            if (path.isContentUri()) {
                val uri = Uri.parse(path) ?: return Long.MAX_VALUE
                // Below Android Q, the first path segment of the content URI is taken as the
                // volume name.
                val volumeName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.getVolumeName(uri) else uri.pathSegments[0]
                availableSize = getAvailableSize(context, volumeName) ?: Long.MAX_VALUE
            } else {
                val parentFile = File(path).parentFile
                if (parentFile != null) {
                    // The result of mkdirs is not checked; if creation fails, canWrite is false
                    // and the method throws.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                    if (!parentFile.canWrite()) {
                        throw MailMessageException("can not write at $path")
                    }
                    availableSize = parentFile.usableSpace
                } else {
                    availableSize = Long.MAX_VALUE
                }
            }
            Logger2.printLog(Log.INFO, "Downloader", "[downloader] availableSize $availableSize path=$path")
            return availableSize
        }

        /**
         * Maps a MediaStore volume name to free bytes, returning null when no matching volume or
         * directory is found.
         */
        private fun getAvailableSize(context: Context, volumeName: String): Long? {
            var availableSize: Long? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                // Matches on mediaStoreVolumeName, which StorageVolume exposes from Android R.
                val volume = storageManager.storageVolumes.firstOrNull { volumeName == it.mediaStoreVolumeName }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val storageUuid = volume?.storageUuid
                    if (storageUuid != null) {
                        // From Android S, getAllocatableBytes is used, which can exceed
                        // usableSpace because it counts space the system is able to free from
                        // cached data.
                        availableSize = storageManager.getAllocatableBytes(storageUuid)
                    }
                } else {
                    val directory = volume?.directory
                    if (directory != null) {
                        availableSize = directory.usableSpace
                    }
                }
                Logger2.printLog(Log.DEBUG, "DeviceUtils", " - getAvailableSize($volumeName) $availableSize volume:$volume")
            } else {
                // Before R, a volume is matched when its name appears, ignoring case, within an
                // externalMediaDirs path.
                val externalDirs = context.externalMediaDirs
                var dir = externalDirs.firstOrNull { it.absolutePath.contains(volumeName, true) }
                if (dir == null) {
                    // fall back to the primary external storage
                    dir = if (volumeName == "external_primary") {
                        if (!externalDirs[0].absolutePath.contains("emulated/0/")) {
                            if (!externalDirs[0].absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)) null else externalDirs[0]
                        } else {
                            externalDirs[0]
                        }
                    } else {
                        null
                    }
                }
                if (dir != null) {
                    Logger2.printLog(
                        Log.DEBUG,
                        "DeviceUtils",
                        " - getAvailableSize($volumeName) ${dir.usableSpace} dir:${dir.absolutePath} ext:${Environment.getExternalStorageDirectory().absolutePath}"
                    )
                    availableSize = dir.usableSpace
                }
            }
            return availableSize
        }
    }
}
