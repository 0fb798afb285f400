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
     * Evaluated once, when the object is created.
     */
    val viewable = AppUtils.isImageFileName(filename) || AppUtils.isImageContentType(getContentType())

    fun getContentType(): String = FileUtils.getMimeType(filename).let {
        if (it.isNullOrEmpty()) "*/*" else it
    }

    /**
     * Content URIs are parsed as given; any other path becomes a file URI.
     */
    fun toUri() = path.let {
        if (it.isContentUri()) {
            Uri.parse(it)
        } else {
            FileUris.getFileUri(MailApplication.getContext().applicationContext, File(it))
        }
    }

}
