/*
 * Wraps one AttachmentCallback and fans each download event out to it and to every listener
 * registered in DownloadRegistry under the request's unique key. Each method looks up the listener
 * set on the calling thread, then posts delivery to the main thread through
 * AppExecutor.runMainPosted. The wrapped callback is called first, then the listeners. onStart
 * records the request in callbacksByKey, and onComplete removes both that record and the listener
 * set, so later events for that key reach only the wrapped callback.
 */
package app.download

import android.util.Log
import app.download3.DownloadedFileInfo
import app.folder.AppExecutor
import app.ui.Logger2
import download.AttachmentCallback
import download.DownloadRequest
import net.daum.android.mail.MailApplication

class CallbackDispatcher(private val callback: AttachmentCallback) : AttachmentCallback {

    override fun onStart(request: DownloadRequest) {
        // The entry stays in callbacksByKey until onComplete removes it for the same key.
        DownloadRegistry.callbacksByKey[request.getUniqueKey()] = request
        // The set is fetched before posting. If no set exists yet, a listener registered later for
        // this key misses this event.
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onStart " + request.getFileName())
            callback.onStart(request)
            listeners?.forEach {
                it.onStart(request)
            }
        }
    }

    override fun onProgress(request: DownloadRequest, currentBytes: Long, totalBytes: Long) {
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            // Unlike the other events, progress is logged only when debugForceLog is on.
            if (MailApplication.debugForceLog) {
                Logger2.verbose(
                    "Downloader", "[downloader][callback] onProgress ${request.getFileName()}" + " (" +
                            "${currentBytes}/${totalBytes}" + ")"
                )
            }
            callback.onProgress(request, currentBytes, totalBytes)
            listeners?.forEach {
                it.onProgress(request, currentBytes, totalBytes)
            }
        }
    }

    override fun onError(request: DownloadRequest, e: Exception) {
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onError " + request.getFileName())
            callback.onError(request, e)
            listeners?.forEach {
                it.onError(request, e)
            }
        }
    }

    override fun onCopied(request: DownloadRequest, fileInfo: DownloadedFileInfo) {
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onCopy " + fileInfo.filename)
            callback.onCopied(request, fileInfo)
            listeners?.forEach {
                it.onCopied(request, fileInfo)
            }
        }
    }

    override fun onCanceled(request: DownloadRequest) {
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onCanceled " + request.getFileName())
            callback.onCanceled(request)
            listeners?.forEach {
                it.onCanceled(request)
            }
        }
    }

    /**
     * Queued events are not forwarded, either to the wrapped callback or to the listeners.
     */
    override fun onQueued(request: DownloadRequest) {

    }

    override fun onComplete(request: DownloadRequest) {
        DownloadRegistry.callbacksByKey.remove(request.getUniqueKey())
        // The set is removed from the map here but still held locally, so the posted block can
        // deliver onComplete to these listeners. A later register call for the same key starts a
        // fresh set.
        val listeners = DownloadRegistry.registry.listenerMap.remove(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onComplete " + request.getFileName())
            callback.onComplete(request)
            listeners?.forEach {
                it.onComplete(request)
            }
        }
    }

    override fun onFinished(request: DownloadRequest, fileInfo: DownloadedFileInfo) {
        val listeners = DownloadRegistry.registry.get(request.getUniqueKey())
        AppExecutor.runMainPosted {
            Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader][callback] onFinish " + fileInfo.filename)
            callback.onFinished(request, fileInfo)
            listeners?.forEach {
                it.onFinished(request, fileInfo)
            }
        }
    }
}
