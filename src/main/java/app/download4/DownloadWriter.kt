/*
 * Saves a download by handing a caller-supplied writer a path, a file name and an open output
 * stream. On Android Q and later it inserts a pending MediaStore.Downloads row under Downloads
 * plus a sub path, reads back the name the provider assigned, writes through the row's stream,
 * then clears IS_PENDING. Earlier versions write to a file in the download directory and request a
 * media scan. Either way, a failure removes the row or file and rethrows.
 */
package app.download4

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import android.util.Log
import app.folder.FileUtil
import app.update.EnvManager
import app.ui.FileUtils
import app.ui.Logger
import android.os.Build
import android.os.Environment
import download.DownloadRequest
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 다운로드 파일 쓰기.
 *  - MediaStore 사용 시: `MediaStore.Downloads` 에 저장한다.
 *  - 그 외: 다운로드 폴더에 직접 저장한다.
 */
class DownloadWriter(
    val context: Context,
    val request: DownloadRequest,
) : Function1<Function3<String, String, OutputStream, Unit>, Unit> {

    override fun invoke(downloadWriter: Function3<String, String, OutputStream, Unit>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, request.getFileName())
                put(MediaStore.Downloads.MIME_TYPE, FileUtils.getMimeType(request.getFileName()))
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + EnvManager.getInstance().relativeSubPath)
                // IS_PENDING 1 keeps the entry hidden from other apps until it is reset to 0 after
                // the write.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
            val collection = MediaStore.Downloads.getContentUri(EnvManager.getInstance().volumeName)

            context.contentResolver.insert(collection, contentValues)?.let { uri ->
                var filename = request.getFileName()
                // The provider may assign a different display name than requested, so a returned
                // row's DISPLAY_NAME replaces the requested name.
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) filename = cursor.getString(0)
                }

                Logger.log(
                    Log.VERBOSE,
                    "DownloadRequest",
                    "[download] insert filename $filename uri= $uri"
                )

                // 스트림을 열지 못하면 null 이 되어 실패 처리된다.
                context.contentResolver.openOutputStream(uri)?.use {
                    try {
                        val path = uri.toString()
                        // The volume behind the content uri must hold the request (with the reserve)
                        // before the write starts.
                        DownloadRequest.checkStorageAvailable(request, path)
                        downloadWriter(path, filename, it)
                        // Clearing the values first makes the update change only IS_PENDING.
                        contentValues.clear()
                        contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
                        context.contentResolver.update(uri, contentValues, null, null)
                    } catch (e: Exception) {
                        Logger.e("Downloader", "fail to download", e)
                        context.contentResolver.delete(uri, null, null)
                        throw e
                    }
                }
            } ?: throw RuntimeException("download fail when insert")

        } else {
            val path = EnvManager.getInstance().getDownloadPath()
            val filename = uniqueFileName(path, request.getFileName())
            val fullPath = path + File.separator + filename
            try {
                DownloadRequest.checkStorageAvailable(request, fullPath)
                FileOutputStream(java.io.File(fullPath)).use {
                    downloadWriter(
                        fullPath,
                        filename,
                        it
                    )
                }
                // The scan runs after use has closed the stream, so the scanner sees the complete
                // file.
                FileUtil.scanMediaFile(fullPath)
            } catch (e: Exception) {
                Logger.log(
                    Log.INFO,
                    "Downloader",
                    "[downloader] fail, delete file $fullPath"
                )
                java.io.File(fullPath).delete()
                throw e
            }
        }
    }
}
