/*
 * Describes a finished download by its path and file name, and turns it into what the UI needs: a
 * MIME type, a Uri, whether it is an image, and a share chooser. viewable and share() both build
 * on getContentType(), and share() also uses toUri().
 */
package app.download3

import android.net.Uri
import app.download4.isContentUri
import app.folder.AppUtils
import app.ui.FileUris
import app.ui.FileUtils
import net.daum.android.mail.MailApplication
import java.io.File

data class DownloadedFileInfo(val path: String, val filename: String) {

    /**
     * Computed once, when the object is built. The name check runs first, so the MIME lookup only
     * runs when the name does not already look like an image.
     */
    val viewable = AppUtils.isImageFileName(filename) || AppUtils.isImageContentType(getContentType())

    fun getContentType(): String = FileUtils.getMimeType(filename).let {
        // Unknown types fall back to the wildcard type so intents still carry one.
        if (it.isNullOrEmpty()) "*/*" else it
    }

    fun toUri() = path.let {
        // A path that is already a content uri is parsed as it stands; anything else is treated as
        // a file on disk.
        if (it.isContentUri()) {
            Uri.parse(it)
        } else {
            FileUris.getFileUri(MailApplication.getInstance().applicationContext, File(it))
        }
    }


    /** Offers the file to other apps (a chooser over ACTION_SEND with the file's uri and type). */
    fun share() {
        val context = MailApplication.getInstance().applicationContext
        val intent = android.content.Intent(android.content.Intent.ACTION_SEND)
        intent.setType(getContentType())
        intent.putExtra(android.content.Intent.EXTRA_STREAM, toUri())
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = android.content.Intent.createChooser(intent, null)
        // Needed because the chooser is started from the application context, which has no
        // activity task of its own.
        chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
