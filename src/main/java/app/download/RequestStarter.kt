package app.download

import android.content.Context
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.holder.AttachmentDownloadListener
import download.StreamRequest
import java.io.InputStream
import io.reactivex.SingleEmitter

internal class RequestStarter(context: Context, private val listener: SingleEmitter<Any>, private val stream: InputStream, private val filename: String, private val sameOverwrite: Boolean) : () -> Unit {

    override fun invoke() {
        // No notifications and no toasts; the copy goes to the external download folder,
        // overwriting a file of the same name when asked.
        val param = DownloadParam(
            DownloadPolicy.NONE,
            false,
            false,
            true,
            sameOverwrite
        )
        StreamRequest(stream, filename, param).enqueue(AttachmentDownloadListener(listener, 3))
    }
}
