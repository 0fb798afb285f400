/*
 * Turns shared or picked uris into attachment descriptions for the mail composer. For content
 * uris, fromContentUri queries the content resolver and fills in size, display name and a file
 * path when the provider exposes an existing file outside the app's data directory. File uris are
 * checked on disk directly. parseUrisAndSetUriMap parses a batch ahead of time and stores each
 * result in AttachmentUriHelper.extraMap under the uri string, and attachData later removes that
 * entry instead of querying again. The batch methods run on MailThreadPool.pool and block on a
 * CountDownLatch until every callback or parse step has counted down.
 */
package net.daum.android.mail.legacy.model

import android.util.Log
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import attachment.AttachmentUriHelper
import attachment.openUriStream
import app.folder.AppExecutor
import app.folder.FileUtil
import android.widget.Toast
import app.executor.MailThreadPool
import app.folder.RxHelper
import app.ui.model.NotModifiedException
import media.uri.ProviderUris
import net.daum.android.mail.R
import net.daum.android.mail.write.model.AttachmentItem
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import mail.attachment.AttachUiType
import app.ui.FileUtils
import app.ui.Logger2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

/**
 * Mutable holder of one attachment's size, name and path; equals and hashCode cover all three, so
 * two infos parsed from the same provider row compare equal.
 */
open class FileAttachInfo {

    /**
     * Byte count; fromContentUri can leave it at -1 when the provider reports zero or no size and
     * no local file length replaces it, and at 0 when the query returned no row.
     */
    var size: Long = 0

    var filename: String? = null

    /**
     * Either an absolute file path or, for content without a usable file, the uri string itself.
     */
    var path: String? = null

    /**
     * True for any non-empty path, without touching the disk; isFileAccessAllowed is the check
     * that consults the file system.
     */
    fun exist(): Boolean {
        return !TextUtils.isEmpty(path)
    }

    /**
     * Only an info with no field set counts as empty: any assigned field, even a size of -1, makes
     * this false.
     */
    fun isEmpty(): Boolean {
        return size.toLong() == 0L && filename == null && path == null
    }

    /**
     * Checks readability of path as a local file; a null or empty path gives false before any disk
     * access.
     */
    fun isFileAccessAllowed(): Boolean {
        val path = this.path
        if (path == null || TextUtils.isEmpty(path)) {
            return false
        }

        val file = File(path)
        return file.canRead()
    }

    /**
     * Needs both filename and path to be set; either being null throws NullPointerException at the
     * !! operator.
     */
    fun toFileItem(): AttachmentItem {
        return AttachmentItem(AttachUiType.ATTACH_UI_TYPE_PICK, filename!!, path!!, size, false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FileAttachInfo) {
            return false
        }
        return size == other.size && filename == other.filename && path == other.path
    }

    override fun hashCode(): Int {
        // Hashes exactly the three fields equals compares, which keeps the two consistent for use
        // in sets and maps.
        return arrayOf(size, filename, path).contentHashCode()
    }

    /**
     * Name and path pass through Logger2.maskString before they reach the log text; size is
     * printed as is.
     */
    override fun toString(): String {
        return "filename:${Logger2.maskString(filename)} size:$size path:${Logger2.maskString(path)}"
    }

    /**
     * Receives the outcome of attachData for one uri: either a built item or a failure.
     */
    interface IAddAttachment {
        fun onAddItem(item: AttachmentItem)
        fun onAddFailItem()
    }

    companion object {
        internal const val TAG = "FileAttachInfo"

        /**
         * Logs the error and reports the uri to the caller as a failed item.
         */
        @JvmStatic
        private fun handleAttachError(
            addAttachment: IAddAttachment,
            e: Throwable,
        ) {
            Logger2.error(TAG, "parseUriForAttachment", e)
            addAttachment.onAddFailItem()
        }

        /**
         * Bridges fromContentUri into a Single: a null result becomes an IllegalArgumentException
         * handed to RxHelper.errorSingleIfActive instead of a success.
         */
        @JvmStatic
        private fun parseUriWithEmitter(
            context: Context,
            uri: Uri,
            emitter: SingleEmitter<FileAttachInfo>,
        ) {
            val fileAttachInfo = fromContentUri(context, uri)
            if (fileAttachInfo != null) {
                emitter.onSuccess(fileAttachInfo)
            } else {
                RxHelper.errorSingleIfActive(
                    emitter,
                    IllegalArgumentException("share fail")
                )
            }
        }

        /**
         * Compares canonical paths, so symlinks and '..' segments are resolved before the prefix
         * test. Example: with dataDir /data/user/0/app, /data/user/0/app/files/x matches, while
         * /data/user/0/app2/x does not because the separator is appended to the base.
         */
        @JvmStatic
        private fun isInAppDataDir(
            context: Context,
            file: File,
        ): Boolean {
            // Without a known data directory, nothing is treated as inside it.
            val dataDir = context.applicationInfo.dataDir ?: return false
            return try {
                val base = File(dataDir).canonicalPath
                val target = file.canonicalPath
                target == base || target.startsWith(base + File.separator)
            } catch (e: IOException) {
                // A path that cannot be resolved is treated as inside, so callers refuse it.
                true
            }
        }

        @JvmStatic
        private fun logParsedInfo(fileAttachInfo: FileAttachInfo) {
            Logger2.info(TAG, "onNext: attachfileinfo:$fileAttachInfo")
        }

        @JvmStatic
        private fun logParseError(throwable: Throwable) {
            Logger2.reportError("parseAttachmentFail", throwable)
        }

        /**
         * Resolves one uri to an AttachmentItem and reports through addAttachment. Content uris
         * use a prepared entry from extraMap when present, otherwise they are parsed on
         * MailThreadPool.pool while a message is shown. File uris are checked on disk, and any
         * other scheme fails.
         */
        @JvmStatic
        fun attachData(
            context: Context,
            uri: Uri,
            addAttachment: IAddAttachment,
        ) {
            Logger2.printLog(Log.DEBUG, TAG, "attachData uri:$uri")
            var path: String?
            val scheme = uri.scheme
            if (ContentResolver.SCHEME_CONTENT == scheme) {
                // Uses remove rather than get, so a prepared entry is consumed once and a second
                // attach of the same uri queries the provider again.
                val garbage = AttachmentUriHelper.extraMap.remove(uri.toString()) as FileAttachInfo?
                if (garbage != null) {
                    addAttachment.onAddItem(garbage.toFileItem())
                    return
                }
                // Returns before the parse finishes; addAttachment is called later from the
                // subscription's success or error handler.
                RxHelper.subscribeSingle(
                    parseUriForAttachment(context, uri).compose(
                        RxHelper.showMessage(
                            context,
                            context.getString(net.daum.android.mail.R.string.message_for_read_file_from_3rdparty_app)
                        )
                    ),
                    { fileAttachInfo: Any? -> addAttachment.onAddItem((fileAttachInfo as FileAttachInfo).toFileItem()) },
                    { throwable: Any? -> handleAttachError(addAttachment, throwable as Throwable) }
                )
                return
            }
            if (ContentResolver.SCHEME_FILE == scheme) {
                val uriPath = uri.path
                // Assumes the file uri has a path; a uri without one throws here.
                var file = File(uri.path!!)
                if (!file.exists()) {
                    // When the raw path does not exist, FileUtils.uriToPath supplies a second
                    // candidate.
                    file = File(FileUtils.uriToPath(uri))
                    if (!file.exists()) {
                        addAttachment.onAddFailItem()
                        return
                    }
                }
                // Both the resolved file and the raw uri path are checked, so a file inside the
                // app's data directory is refused whichever form names it.
                if (isInAppDataDir(context, file) || isInAppDataDir(context, File(uriPath!!))) {
                    addAttachment.onAddFailItem()
                    return
                }
                val size = file.length()
                val name = file.name
                Logger2.printLog(
                    Log.INFO,
                    TAG,
                    "[SCHEME_FILE] attach data path:" + uriPath + " filename:" + name + " uri:" + uri
                )
                var filePath: String? = file.path
                // From here on, path holds the display name and filePath holds the location passed
                // to the item.
                path = name
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(path)) {
                    val fileItem =
                        AttachmentItem(
                            AttachUiType.ATTACH_UI_TYPE_PICK,
                            path,
                            filePath as String,
                            size,
                            false
                        )
                    addAttachment.onAddItem(fileItem)
                    return
                }
            }
            // Reached for schemes other than content and file, and for a file whose name or path
            // is empty.
            addAttachment.onAddFailItem()
        }

        /**
         * Emits a single list of the items attached from uriList, then completes; failed uris are
         * left out and each failure shows a toast.
         */
        @JvmStatic
        fun attachUris(
            context: Context,
            uriList: List<Uri>,
        ): Observable<List<AttachmentItem>> {
            Logger2.printLog(Log.DEBUG, TAG, "[attach] attachsData")
            val list: MutableList<AttachmentItem> = ArrayList()
            val observable = Observable.create<List<AttachmentItem>> { emitter -> attachUrisAsync(uriList, list, context, emitter) }
            // The create step runs on the mail thread pool, where attachUrisAsync waits on its
            // latch.
            return observable.subscribeOn(Schedulers.from(MailThreadPool.pool))
        }

        /**
         * Cold Single: nothing is queried until subscription, and then fromContentUri runs on
         * MailThreadPool.pool; a success is logged, and an error is reported through
         * Logger2.reportError.
         */
        @JvmStatic
        fun parseUriForAttachment(
            context: Context,
            uri: Uri,
        ): Single<FileAttachInfo> {
            val single: Single<FileAttachInfo> = Single.create<FileAttachInfo> { emitter -> parseUriWithEmitter(context, uri, emitter) }
                .doOnSuccess { fileAttachInfo -> logParsedInfo(fileAttachInfo) }
                .doOnError { throwable -> logParseError(throwable) }
            return single.subscribeOn(Schedulers.from(MailThreadPool.pool))
        }

        /**
         * Wraps parseUrisAndSetUriMap in a Single on MailThreadPool.pool, so its latch wait stays
         * off the subscriber's thread.
         */
        @JvmStatic
        fun parseUrisForAttachmentAndSetUriMapAndAsync(
            context: Context,
            attachUriList: List<Uri>,
        ): Single<List<FileAttachInfo>> {
            Logger2.printLog(
                Log.DEBUG,
                TAG,
                "[attach] parseUrisForAttachmentAndSetUriMapAndAsync attachUriList=" + attachUriList.size
            )
            val single: Single<List<FileAttachInfo>> = Single.create<List<FileAttachInfo>> { emitter -> parseUrisAndSetUriMap(attachUriList, context, emitter) }
            return single.subscribeOn(Schedulers.from(MailThreadPool.pool))
        }

        /**
         * Calls attachData for every uri and waits on a latch sized to the list; each callback
         * counts it down once, after adding its item. Content uris finish on pool threads, which
         * is why additions to the shared list are synchronized.
         */
        @JvmStatic
        private fun attachUrisAsync(
            attachUriList: List<Uri>,
            attachItemList: MutableList<AttachmentItem>,
            context: Context,
            callback: ObservableEmitter<List<AttachmentItem>>,
        ) {
            if (attachUriList.isEmpty()) {
                callback.onNext(attachItemList)
            } else {
                val countDownLatch = CountDownLatch(attachUriList.size)
                for (uri in attachUriList) {
                    attachData(
                        context,
                        uri,
                        object : IAddAttachment {
                            override fun onAddItem(item: AttachmentItem) {
                                synchronized(attachItemList) {
                                    // Skips an item that equals one already in the list, so the
                                    // same file shared twice appears once.
                                    if (!attachItemList.contains(item)) {
                                        attachItemList.add(item)
                                    }
                                }
                                countDownLatch.countDown()
                            }

                            override fun onAddFailItem() {
                                // Counted down before the toast is posted, so the wait does not
                                // depend on the main thread running.
                                countDownLatch.countDown()
                                AppExecutor.runOnMainThread {
                                    Toast.makeText(context, R.string.read_attachment_open_document_fail, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    )
                }
                try {
                    // An interrupt ends the wait early, and the list is then emitted with whatever
                    // items have arrived by then.
                    countDownLatch.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                callback.onNext(attachItemList)
            }
            // onComplete always follows onNext, including for an empty list.
            callback.onComplete()
        }

        /**
         * Parses each content uri in turn on the calling thread and emits the infos that parsed;
         * gallery uris are copied to a temporary file first. Each success is also stored in
         * extraMap under the uri string for attachData. An empty input errors with "empty", while
         * a list that holds no content uris succeeds with an empty list.
         */
        @JvmStatic
        fun parseUrisAndSetUriMap(
            attachUriList: List<Uri>,
            context: Context,
            emitter: SingleEmitter<in List<FileAttachInfo>>,
        ) {
            if (attachUriList.isEmpty()) {
                RxHelper.errorSingleIfActive(
                    emitter,
                    RuntimeException("empty")
                )
                return
            }

            // data is null, so only the list is filtered: non-Uri entries and non-content schemes
            // are dropped.
            val validAttachmentUriList =
                getValidAttachmentUriList(null, attachUriList)

            val countDownLatch = CountDownLatch(validAttachmentUriList.size)
            val fileAttachInfoList: MutableList<FileAttachInfo> = ArrayList()
            for (uri in validAttachmentUriList) {
                if (ProviderUris.isGalleryUri(uri)) {

                    // 사진 uri는 임시 파일로 복사해서 첨부 정보를 만든다
                    val fileAttachInfo = FileAttachInfo()
                    // result starts as the info being filled and is set to null if the copy
                    // throws.
                    var result: FileAttachInfo? = fileAttachInfo

                    var tmpFile: File? = null

                    try {
                        // A null descriptor skips the copy, leaving an empty info that the isEmpty
                        // check below then drops.
                        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                            FileInputStream(pfd.fileDescriptor).buffered().use { stream ->
                                val file = FileUtil.createTempFile(null)
                                tmpFile = file
                                FileOutputStream(file).buffered().use { fos ->
                                    stream.copyTo(fos, 4097)
                                    fos.flush()

                                    // Size and path come from the temporary copy, not from the
                                    // provider.
                                    fileAttachInfo.size = file.length()
                                    fileAttachInfo.path = file.absolutePath ?: ""

                                    // A failing query loses only the display name; the copied file
                                    // is kept.
                                    val cursor = try {
                                        context.contentResolver.query(uri, null, null, null, null)
                                    } catch (e: Throwable) {
                                        if (e !is NotModifiedException) {
                                            Logger2.error("extension", "tryOrNull", e)
                                        } else {
                                            Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
                                        }
                                        null
                                    }
                                    // A cursor with no rows also falls back to the temporary
                                    // file's name.
                                    cursor?.use {
                                        if (it.moveToFirst()) {
                                            // getFilenameFromCursor falls back to the uri's last
                                            // path segment when DISPLAY_NAME cannot be read.
                                            fileAttachInfo.filename = FileAttachInfo.getFilenameFromCursor(uri, it)
                                        } else {
                                            fileAttachInfo.filename = file.name
                                        }
                                    } ?: run {
                                        fileAttachInfo.filename = file.name
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.error(
                            "GooglePhotoShareUtil",
                            "GooglePhotoShareUtil#uriToFileAttachInfoByGooglePhoto",
                            e
                        )
                        // Deletes a partly written temporary file when the copy fails.
                        tmpFile?.run { if (exists()) delete() }
                        result = null
                    }

                    if (result == null || result.isEmpty()) {
                        Logger2.debug(
                            TAG,
                            "[attach] convertToLocalFileUri fail uri:$uri"
                        )
                    } else {
                        Logger2.printLog(Log.INFO, TAG, StringBuilder("[attach] convertToLocalFileUri doOnNext ")
                                .append(result.filename).append(" size:").append(result.size).append(" uri:").append(result.path).toString())
                        // Uses the same key attachData looks up, so a later attach of this uri
                        // reuses the copy.
                        AttachmentUriHelper.extraMap[uri.toString()] = result
                        fileAttachInfoList.add(result)
                    }
                    countDownLatch.countDown()
                } else {
                    // Non-gallery uris go through fromContentUri; a null return, which happens
                    // only when the query throws, leaves the uri out.
                    val fileAttachInfo: FileAttachInfo? =
                        fromContentUri(context, uri)
                    if (fileAttachInfo != null) {
                        Logger2.printLog(Log.INFO, TAG, StringBuilder("[attach] parseUriForAttachment doOnNext ")
                                .append(fileAttachInfo.filename).append(" size:").append(fileAttachInfo.size)
                                .append(" uri:").append(fileAttachInfo.path).toString())
                        AttachmentUriHelper.extraMap[uri.toString()] = fileAttachInfo
                        fileAttachInfoList.add(fileAttachInfo)
                    } else {
                        Logger2.debug(
                            TAG,
                            "[attach] parseUriForAttachment fail uri:$uri"
                        )
                    }
                    countDownLatch.countDown()
                }
            }
            try {
                countDownLatch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Succeeds even when some or all uris failed; the list holds only those that parsed.
            emitter.onSuccess(fileAttachInfoList)
        }

        // 첨부 uri만 필터링
        @JvmStatic
        fun getValidAttachmentUriList(
            data: Uri?,
            clipDataUriList: List<*>?,
        ): List<Uri> {
            // When data is given, the list is ignored. Only content-scheme uris survive, in input
            // order; for example, a list holding a content uri, a file uri and a plain string
            // yields just the content uri.
            val list: MutableList<Uri> = ArrayList()
            if (data != null) {
                if (ContentResolver.SCHEME_CONTENT == data.scheme) {
                    list.add(data)
                }
            } else if (clipDataUriList != null) {
                for (entry in clipDataUriList) {
                    if (entry is Uri) {
                        if (ContentResolver.SCHEME_CONTENT == entry.scheme) {
                            list.add(entry)
                        }
                    }
                }
            }
            return list
        }

        /**
         * Reads DISPLAY_NAME from the cursor's current row, so the caller must already have moved
         * to a row. A null cursor or any exception while reading falls back to the uri's last path
         * segment. Either result goes through FileUtils.sanitizeFileName.
         */
        @JvmStatic
        fun getFilenameFromCursor(
            uri: Uri,
            cursor: Cursor?,
        ): String? {
            var filename: String
            if (cursor != null) {
                try {
                    val nameIdx =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                    filename = cursor.getString(nameIdx)
                    return FileUtils.sanitizeFileName(filename)
                } catch (e: Exception) {
                    // Logs the available column names to show why the lookup failed.
                    Logger2.debug(
                        "FileAttachInfo",
                        "columns:(" + TextUtils.join(",", cursor.columnNames) + ")"
                    ) //$NON-NLS-1$ //$NON-NLS-2$
                    Logger2.debug("FileAttachInfo", "DISPLAY_NAME:" + e.localizedMessage) //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return FileUtils.sanitizeFileName(uri.lastPathSegment)
        }

        /**
         * Builds the attachment info of a content uri from the provider's columns: size (0 counts
         * as unknown, -1), display name and, where the _data column names an existing file outside
         * the app's own data directory, that path; otherwise the path is the uri itself, whose
         * stream is opened when the mail is built. Null when the provider cannot be queried.
         */
        @JvmStatic
        fun fromContentUri(
            context: Context,
            uri: Uri,
        ): FileAttachInfo? {
            Logger2.info(TAG, "parseUriForAttachment uri:$uri")
            val cursor = try {
                context.contentResolver.query(uri, null, null, null, null)
            } catch (e: Exception) {
                Logger2.error(TAG, "parseUriForAttachment fail", e)
                // Only a throwing query returns null; a null cursor or a query with no rows still
                // yields an info.
                return null
            }
            val attachItem = FileAttachInfo()
            cursor?.use {
                // Only the first row is read; a query with no rows leaves size at 0 and path null.
                if (it.moveToFirst()) {
                    attachItem.size = getSizeFromCursor(it)
                    attachItem.filename = getFilenameFromCursor(uri, it)
                    attachItem.path = getPathFromCursor(it)
                }
            }
            // When there is no row or no name, the name is derived from the uri alone.
            if (attachItem.filename == null) {
                attachItem.filename = getFilenameFromCursor(uri, null)
            }
            val path = attachItem.path
            if (path != null && isInAppDataDir(context, File(path))) {
                Logger2.debug(TAG, "not suitable path [$uri]")
                attachItem.path = null
            }
            val filePath = attachItem.path
            if (filePath == null) {
                attachItem.path = uri.toString()
                // The uri's stream is kept under that string, where the readers of the path look first.
                kotlinx.coroutines.runBlocking { openUriStream(uri) }
            } else if (attachItem.size <= 0) {
                // Falls back to the file's length when the provider gave no size.
                val file = File(filePath)
                // If the file no longer exists, the size stays as the provider gave it.
                if (file.exists()) {
                    attachItem.size = file.length()
                }
            }
            return attachItem
        }

        /**
         * The _data column, only when it names an existing file.
         */
        @JvmStatic
        fun getPathFromCursor(cursor: Cursor): String? {
            try {
                // A missing _data column throws, is logged at debug level, and yields null.
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                if (!TextUtils.isEmpty(path) && File(path).exists()) {
                    return path
                }
            } catch (e: Exception) {
                Logger2.debug("FileAttachInfo", "DATA:" + e.localizedMessage)
            }
            return null
        }

        /**
         * Reads SIZE from the current row; a zero value, a missing column or a null cursor all
         * give -1, so callers treat any non-positive size as unknown. Example: SIZE 2048 gives
         * 2048, and SIZE 0 gives -1.
         */
        @JvmStatic
        fun getSizeFromCursor(cursor: Cursor?): Long {
            if (cursor != null) {
                try {
                    val size = cursor.getLong(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                    )
                    return if (size == 0L) -1 else size
                } catch (e: Exception) {
                    Logger2.debug(
                        "FileAttachInfo",
                        "columns:(" + TextUtils.join(",", cursor.columnNames) + ")"
                    ) //$NON-NLS-1$ //$NON-NLS-2$
                    Logger2.debug("FileAttachInfo", "SIZE:" + e.localizedMessage) //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return -1
        }
    }
}
