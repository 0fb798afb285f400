/*
 * Adapts an AttachmentItem to the JavaBeans Activation DataSource interface, so it can be read as
 * a named, typed MIME part. The content type is guessed from the file name through a chain of
 * fallbacks, and the bytes are streamed from the item on demand. It is read-only: writing always
 * throws.
 */
package mail.attachment

import android.net.Uri
import android.text.TextUtils
import app.ui.FileUtils
import app.mail.util.MailUtils
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import javax.activation.DataSource
import net.daum.android.mail.write.model.AttachmentItem

class AttachmentDataSource(
    val filename: String,
    val attachmentItem: AttachmentItem
) : DataSource {

    override fun getContentType(): String {
        val ext = Uri.encode(filename)
        val fixedFilename = Uri.encode(ext)
        val contentType =
            (URLConnection.guessContentTypeFromName(fixedFilename)
                ?: "").trim()

        // Falls back to the app's own MIME lookup and then to application/octet-stream, so callers
        // never get an empty type.
        return if (TextUtils.isEmpty(contentType)) {
            val guessed = FileUtils.getMimeType(ext)
            if (guessed.isNullOrEmpty()) "application/octet-stream" else guessed
        } else {
            contentType
        }
    }

    @Throws(FileNotFoundException::class)
    override fun getInputStream(): InputStream {
        val applicationContext = MailUtils.getApplicationInstance().applicationContext
        return attachmentItem.openInputStream(applicationContext)
            ?: throw IllegalStateException("Cannot open AttachmentItem")
    }

    override fun getName(): String {
        return filename
    }

    override fun getOutputStream(): OutputStream? {
        throw IllegalStateException("Cannot write to AttachmentItem")
    }
}
