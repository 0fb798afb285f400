/*
 * Serves attachment files to a WebView through WebViewAssetLoader, reading them only from inside a
 * fixed directory and the app cache areas. The constructor canonicalizes the directory once and
 * fails if it cannot. handle then matches the request path to an attachment, resolves it against
 * that directory, checks it with isAllowedFile and opens it with a derived MIME type. Every
 * failure, from no matching attachment to a rejected path or an I/O error, yields the same empty
 * WebResourceResponse.
 */
package app.webview2

import app.ui.LogHelper
import android.content.Context
import android.util.Log
import android.webkit.WebResourceResponse
import app.attachment.Attachment
import app.folder.AppUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection
import androidx.webkit.WebViewAssetLoader

class AppStoragePathHandler(context: Context, directory: File, attachments: List<Attachment>) :
    WebViewAssetLoader.PathHandler {

    private val directory: File
    private val attachments: List<Attachment>

    init {
        var file: File?
        try {
            file = File(AppUtils.getCanonicalPathWithSlash(directory))
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            file = null
        }
        // Any canonicalization error leaves file null, so construction fails rather than serving
        // from an unresolved directory.
        if (file == null) throw RuntimeException("")
        this.directory = file
        this.attachments = attachments
    }

    companion object {
        fun isAllowedFile(file: File): Boolean {
            val canonicalPath: String = AppUtils.getCanonicalPathWithSlash(file)

            val cacheAllowedPath: String = AppUtils.getCanonicalPathWithSlash(AppUtils.getCacheDirectory())
            // The test is a plain string prefix match on the canonical path against the cache
            // directory followed by "maildata" or "attach_tmp".
            return (canonicalPath.startsWith(cacheAllowedPath + "maildata")
                    || canonicalPath.startsWith(cacheAllowedPath + "attach_tmp"))
        }
    }

    override fun handle(path: String): WebResourceResponse {
        Logger2.printLog(
            Log.INFO,
            "AppStoragePathHandler",
            "[AppStoragePathHandler] handle $path"
        )
        var response: WebResourceResponse? = null
        val nullResponse =
            WebResourceResponse(null, null, null)
        // The first attachment whose relativeDir, or "attach_tmp/" plus its contentId, occurs
        // anywhere in path is used, and its contentType drives the MIME type below.
        val attachment = attachments.find { path.contains(it.relativeDir) || path.contains("attach_tmp/" + it.contentId) }
        if (attachment == null) return nullResponse

        try {
            val dir = AppUtils.getCanonicalPathWithSlash(directory)

            // Canonicalize the requested path so that "../" segments cannot leave the directory
            val file = File(directory, path)
            val canonicalPath = file.canonicalPath
            // A path that resolves outside dir leaves canonicalFile null, so no exception is
            // raised and the empty response is returned.
            val canonicalFile = if (canonicalPath.startsWith(dir)) File(canonicalPath) else null
            if (canonicalFile != null) {
                if (!isAllowedFile(canonicalFile)) {
                    throw IllegalArgumentException("The given directory " + canonicalFile.canonicalPath + " doesn't exist under an allowed app internal storage directory")
                } else {
                    var mimeType: String? = attachment.contentType
                    // A blank contentType falls back to a guess from the file name in path, then
                    // to text/plain; for example, contentType " " with a path ending in .png gives
                    // image/png.
                    if (mimeType?.trim().isNullOrEmpty()) {
                        mimeType = URLConnection.guessContentTypeFromName(path)
                        if (mimeType?.trim().isNullOrEmpty()) mimeType = "text/plain" // fallback
                    }
                    response =
                        WebResourceResponse(mimeType, null, FileInputStream(canonicalFile))
                }
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        if (response == null) return nullResponse
        return response!!
    }

}
