/*
 * Opens a URI through the application's content resolver, wraps the result in an AttachInputStream
 * and stores it in AttachmentUriHelper's map under the URI string, then returns whatever that map
 * holds for the key.
 */
package attachment

import android.net.Uri
import android.util.Log
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.io.IOUtils
import app.ui.LogHelper
import java.io.InputStream

suspend fun CoroutineScope.openUriStream(uri: Uri): AttachInputStream? {
    val application = MailUtils.getApplicationInstance()
    val contentResolver = application.contentResolver
    val strUri = uri.toString()

    val inputStream: InputStream? = try {
        contentResolver.openInputStream(uri)
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    // A failed open leaves the map untouched, so the return is an earlier stored wrapper for this
    // URI, or null if there is none.
    if (inputStream != null) {
        // close the stream already kept for this uri before replacing it
        AttachmentUriHelper.uriToInputStreamMap[strUri]?.also { previous ->
            IOUtils.closeQuietly(previous)
        }
        Logger2.printLog(Log.DEBUG, "AttachmentUriHelper", "[attach stream] putInputStream [$uri] inputStream=$inputStream")
        AttachmentUriHelper.uriToInputStreamMap[strUri] = AttachInputStream().apply {
            stream = inputStream
        }
    }
    return AttachmentUriHelper.uriToInputStreamMap[strUri]
}
