/*
 * Turns the callbacks of one download into a single Boolean for an RxJava SingleEmitter. Cancel
 * and error emit false, while finishing, and also the first progress report, emit true. The
 * finished flag lets only the first of these reach the emitter, so later callbacks only log.
 */
package app.cinnamon.inline

import app.download3.DownloadedFileInfo
import app.ui.Logger2
import download.DownloadRequest
import download.ForwardingDownloadListener
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonInlineInfo
import io.reactivex.SingleEmitter

class CinnamonInlineUrlInfo(private val callback: SingleEmitter<Any>, private val info: CinnamonInlineInfo) : ForwardingDownloadListener(null) {
    private var finished = false

    override fun onCanceled(request: DownloadRequest) {
        complete(false)
        Logger2.debug(TAG, "[inline] onCanceled ${info.name}")
    }

    override fun onProgress(request: DownloadRequest, downloaded: Long, total: Long) {
        complete(true)
        Logger2.debug(TAG, "[inline] onProgress ${info.name}")
    }

    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        complete(true)
        Logger2.debug(TAG, "[inline] onSuccess ${info.name}")
    }

    override fun onError(request: DownloadRequest, exception: Exception) {
        complete(false)
        Logger2.debug(TAG, "[inline] onFail ${info.name} ${exception.localizedMessage}")
    }

    /**
     * Emits at most once: for example, progress followed by finish emits true on progress and
     * ignores finish.
     */
    private fun complete(success: Boolean) {
        if (!finished) {
            finished = true
            callback.onSuccess(success)
        }
    }

    companion object {
        private const val TAG = "CinnamonInlineUrlInfo"
    }
}
