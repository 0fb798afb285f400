/*
 * Routes download events to one of several targets chosen by kind, so a single listener type
 * serves the attachment list, a WriteView, a ReadFragment, an Rx single, a plain action and silent
 * downloads. Overrides forward to ForwardingDownloadListener, then cast target and react; kinds
 * with no branch for an event only forward. The first constructor forwards to a null delegate. The
 * second forwards to an AttachmentCallback and fixes kind at 5.
 */
package app.holder

import android.util.Log
import app.attachment.Attachment
import download.AttachmentCallback
import download.DownloadRequest
import app.download3.DownloadedFileInfo
import download.ForwardingDownloadListener
import app.error2.UnknownException
import app.folder.AppExecutor
import app.folder.RxHelper
import io.reactivex.SingleEmitter
import app.fragment.WriteView
import mail.read.ReadFragment
import mail.read.ReadFragmentTask
import app.ui.Logger2
import app.notify2.MailNotifier
import mail.widget.LoadingDialog
import net.daum.android.mail.R

/**
 * kind decides what target is cast to: 0 AttachmentAdapter, 1 WriteView, 2 ReadFragment, 3
 * SingleEmitter, 4 Runnable, 5 Attachment. Pairing a kind with another target type throws
 * ClassCastException when that event's branch runs.
 */
class AttachmentDownloadListener : ForwardingDownloadListener {

    val kind: Int
    val target: Any

    constructor(
        target: Any,
        kind: Int
    ) : super(null) {
        this.kind = kind
        this.target = target
    }

    constructor(
        attachment: Attachment,
        callback: AttachmentCallback
    ) : super(callback) {
        this.kind = 5
        this.target = attachment
    }

    /**
     * Only kind 2 reacts, posting ReadFragmentTask with code 4 to the main thread after
     * forwarding.
     */
    override fun onQueued(request: DownloadRequest) {
        when (kind) {
            2 -> {
                super.onQueued(request)
                AppExecutor.runOnMain(
                    ReadFragmentTask(target as ReadFragment, 4)
                )
            }
            else -> super.onQueued(request)
        }
    }

    /**
     * Kind 1 hands the file's Uri to WriteView.success, kind 3 passes info to the emitter through
     * RxHelper, and kind 5 marks the attachment downloaded after a verbose log. Kinds 0, 2 and 4
     * only forward.
     */
    override fun onFinished(request: DownloadRequest, info: DownloadedFileInfo) {
        when (kind) {
            1 -> {
                super.onFinished(request, info)
                (target as WriteView).success(info.toUri())
            }
            3 -> {
                super.onFinished(request, info)
                RxHelper.successSingleIfActive(target as SingleEmitter<Any>, info)
            }
            5 -> {
                super.onFinished(request, info)
                Logger2.printLog(Log.VERBOSE, "Downloader", "[downloader] silent finish " + request.getFileName())
                (target as Attachment).downloaded = true
            }
            else -> super.onFinished(request, info)
        }
    }

    /**
     * Kind 0 warns of network errors only for UnknownException. Kind 1 reports to the WriteView
     * only while isFinished() is false. Kind 3 writes a crash report and then fails the emitter
     * through RxHelper.
     */
    override fun onError(request: DownloadRequest, e: Exception) {
        when (kind) {
            0 -> {
                super.onError(request, e)
                when (e) {
                    is UnknownException ->
                        MailNotifier.showSnackbarSimple(
                            (target as AttachmentAdapter).activity,
                            target.activity.getString(R.string.error_network),
                            MailNotifier.TYPE_WARN
                        )
                }
            }
            1 -> {
                super.onError(request, e)
                with(target as WriteView) {
                    if (!isFinished()) {
                        error(e)
                    }
                }
            }
            3 -> {
                super.onError(request, e)
                Logger2.writeCrashReport("Downloader", "Fail to saveFile(eml attachment)", e)

                val emitter = target as SingleEmitter<*>
                RxHelper.errorSingleIfActive(emitter, e)
            }
            else -> super.onError(request, e)
        }
    }

    /**
     * Kind 0 rebinds the canceled row so its progress layer reflects the downloader's state again;
     * kind 2 posts ReadFragmentTask with code 5.
     */
    override fun onCanceled(request: DownloadRequest) {
        when (kind) {
            0 -> {
                super.onCanceled(request)
                val index = findItemIndex(request)
                if (index != null) {
                    (target as AttachmentAdapter).notifyItemChanged(index)
                }
            }
            2 -> {
                super.onCanceled(request)
                AppExecutor.runOnMain(
                    ReadFragmentTask(target as ReadFragment, 5)
                )
            }
            else -> super.onCanceled(request)
        }
    }

    override fun onComplete(request: DownloadRequest) {
        when (kind) {
            0 -> {
                super.onComplete(request)
                findItemIndex(request)?.let {
                    (target as AttachmentAdapter).notifyItemChanged(it)
                }
                // Runs after the row refresh on every kind-0 completion, including requests whose
                // key matches no row.
                LoadingDialog.dismissSafely()
            }
            // Unlike the other kinds, super.onComplete is not called here; only the Action runs.
            4 -> {
                (target as Runnable).run()
            }
            else -> super.onComplete(request)
        }
    }

    /**
     * Returns the first row whose key equals request.getUniqueKey(), or null when none matches. Only
     * valid for kind 0, where target is the adapter.
     */
    fun findItemIndex(request: DownloadRequest): Int? {
        // -1 marks no match. For keys [a, b, c] and request key b, the loop stops at index 1; with
        // duplicate keys the earlier row wins.
        var i = -1
        for ((index, value) in (target as AttachmentAdapter).items.withIndex()) {
            if (value.key == request.getUniqueKey()) {
                i = index
                break
            }
        }
        return if (i >= 0) i else null
    }
}
