package app.download

import android.content.Context
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.holder.AttachmentDownloadListener
import download.StreamRequest
import java.io.InputStream
import timeout.Emitter

internal class RequestStarter(context: Context, private val listener: Emitter, private val stream: InputStream, private val mimeType: String, private val encrypted: Boolean) : () -> Unit {

    override fun invoke() {
        // Uses no download policy, one stream at a time and no notification, but shows progress.
        // Encryption follows the constructor flag.
        val param = DownloadParam(
            DownloadPolicy.NONE,
            useParallel = false,
            notify = false,
            showProgress = true,
            shouldEncrypt = encrypted
        )
        StreamRequest(stream, mimeType, param).enqueue(AttachmentDownloadListener(listener, 3))
    }
}
