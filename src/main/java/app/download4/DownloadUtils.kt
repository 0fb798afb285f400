/*
 * Saves a requested download into the shared downloads area. createDownloadTask returns a function
 * that takes a copy callback and picks a route by API level. From Q it builds a pending MediaStore
 * row for insertDownloadEntry to fill and publish; before Q it writes a file under a name from
 * uniqueFileName. Either route returns a DownloadedFileInfo holding a content URI or a file path,
 * which isContentUri tells apart.
 */
@file:JvmName("DownloadUtils")

package app.download4

import android.util.Log
import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.attachment.Attachment
import app.download.AttachmentDownloader
import app.download3.DownloadedFileInfo
import app.error2.SyncRuntimeException
import app.error2.VirusException
import app.folder.AppUtils
import android.os.Build
import app.folder.FileUtil
import app.ui.FileUtils
import java.io.FileOutputStream
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.update.EnvManager
import app.util2.ViewUtils
import download.DownloadRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream
import mail.util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.exception.MailMessageException

/**
 * Tries suffixed names until one is free in directory: if a.pdf exists it tries a_1.pdf, then
 * a_2.pdf, while a name with no extension becomes name_1. Only the bare name is returned.
 */
fun uniqueFileName(directory: String, filename: String): String {
    var file = File(directory, filename)

    val name = file.nameWithoutExtension
    val ext = file.extension
    var i = 1
    while (file.exists()) {
        val newName = if (ext.isEmpty()) "${name}_$i" else "${name}_$i.$ext"
        file = File(directory, newName)
        i++
    }
    Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader] dup filename = ${file.name}")

    return file.name
}

@Throws(FileNotFoundException::class)
fun insertDownloadEntry(
    context: Context,
    downloadRequest: DownloadRequest,
    values: ContentValues,
    copy: (api: String, filename: String, os: OutputStream) -> Unit
): DownloadedFileInfo? {
    // The row is inserted before any bytes are written. A null insert returns null and copy never
    // runs.
    val uri = EnvManager.getInstance().volumeName.let {
        MediaStore.Downloads.getContentUri(it)
    }.let {
        context.contentResolver.insert(it, values)
    } ?: return null

    var filename = downloadRequest.getFileName()
    val params = downloadRequest.param
    // Reads the stored display name back, since MediaStore may store a different name than
    // requested, for example on a clash. That name is what copy receives and what is returned.
    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0)
            }
        }
    Logger2.printLog(Log.VERBOSE, "DownloadRequest", "[downloader] insert filename $filename uri= $uri")
    context.contentResolver.openOutputStream(uri).use { os ->
        if (os != null) {
            try {
                DownloadRequest.checkStorageAvailable(downloadRequest, "$uri")
                copy("$uri", filename, os)
                Logger2.printLog(Log.INFO, "Downloader", "[downloader] copy done name:$filename param:$params")
                // IS_PENDING was set to 1 by createDownloadTask. Clearing it after copy returns
                // makes the finished entry visible to other apps.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.contentResolver.update(uri, values, null, null)
                return DownloadedFileInfo("$uri", filename)
            } catch(e: Exception) {
                Logger2.error("Downloader", "[downloader] fail to download and copy param=$params", e)
                // A failed storage check or copy removes the half-written row, then rethrows to
                // the caller.
                context.contentResolver.delete(uri, null, null)
                throw e
            }
        }
    }
    // Reached when openOutputStream gives no stream.
    return null
}

/**
 * Relative path for the Q+ row: the public Downloads folder alone when relativeSubPath is empty,
 * otherwise that folder followed by a slash joined with the sub path.
 */
val downloadDirectory: String
    get() = if (TextUtils.isEmpty(EnvManager.getInstance().relativeSubPath)) {
        Environment.DIRECTORY_DOWNLOADS
    } else {
        ViewUtils.concat2(Environment.DIRECTORY_DOWNLOADS + "/", EnvManager.getInstance().relativeSubPath)
    }

/**
 * Starts from the generic failure text. Sync and virus errors use their own message when it is
 * non-empty. MailMessageException, or an exception whose own message or direct cause's message
 * contains the no-space text, gets the storage template with filename filled in. Only the first
 * matching branch applies.
 */
fun getDownloadErrorMessage(context: Context, e: Exception, filename: String): String {
    var result = context.getString(R.string.download_fail)
    if (e is SyncRuntimeException || e is VirusException) {
        if (!e.message.isNullOrEmpty()) {
            result = e.message!!
        }
    } else if (e is MailMessageException) {
        result = MailStringUtils.formatHtml(context.resources.getString(R.string.download_fail_space_template), filename).toString()
    } else if (e.message?.contains("No space left on device") == true) {
        result = MailStringUtils.formatHtml(context.resources.getString(R.string.download_fail_space_template), filename).toString()
    } else if (e.cause?.message?.contains("No space left on device") == true) {
        result = MailStringUtils.formatHtml(context.resources.getString(R.string.download_fail_space_template), filename).toString()
    }
    return result
}

/**
 * Only the scheme prefix is checked. The Q+ route of createDownloadTask yields such a string, and
 * the older route yields a plain path.
 */
fun String.isContentUri(): Boolean {
    return startsWith("content:")
}

/**
 * True only when all four hold: the attachment is previewable, previews may use mobile data or
 * Wi-Fi is off, it is not yet complete locally, and AttachmentDownloader is not already fetching
 * it.
 */
fun needsDownloadForAttachment(fragment: FragmentActivity?, attachment: Attachment): Boolean {
    return if (
        attachment.isPreviewable
        && (PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "useDataWhenAttachPreview", false) || !MailUtils.isWifiConnected(fragment))
        && !AppUtils.isAttachmentComplete(fragment!!, attachment)
        && !AttachmentDownloader.instance.isDownloading(attachment)
    ) true
    else false
}

/**
 * The copy of a download into the phone's public download folder (copySDCard): the returned task
 * creates the entry (Q+: a pending MediaStore Downloads row under downloadDirectory; before Q: a
 * free name in the download path), lets copy write the content into it and returns the saved
 * file, or null when the entry can't be created. A failed copy leaves no entry behind.
 */
fun createDownloadTask(context: Context, downloadRequest: DownloadRequest): ((String, String, OutputStream) -> Unit) -> DownloadedFileInfo? = { copy ->
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // The pending row stays hidden from other apps until insertDownloadEntry clears
        // IS_PENDING.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, downloadRequest.getFileName())
            put(MediaStore.MediaColumns.MIME_TYPE, FileUtils.getMimeType(downloadRequest.getFileName()))
            put(MediaStore.MediaColumns.RELATIVE_PATH, downloadDirectory)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        insertDownloadEntry(context, downloadRequest, values, copy)
    } else {
        val path = EnvManager.getInstance().getDownloadPath()
        // Before Q the file is written directly, so a free name is picked first. The full path is
        // what copy and the result receive.
        val filename = uniqueFileName(path, downloadRequest.getFileName())
        val fullPath = path + File.separator + filename
        try {
            DownloadRequest.checkStorageAvailable(downloadRequest, fullPath)
            FileOutputStream(File(fullPath)).use { copy(fullPath, filename, it) }
            FileUtil.scanMediaFile(fullPath)
        } catch (e: Exception) {
            Logger2.error("Downloader", "[downloader] fail to download and copy, delete file $fullPath", e)
            // Deletes the partial file before rethrowing, as the Q+ route removes its row.
            File(fullPath).delete()
            throw e
        }
        DownloadedFileInfo(fullPath, filename)
    }
}
