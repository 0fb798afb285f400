/*
 * Acts on a ResultCode for an attachment download, branching first on type and then on the code.
 * Types 0 and 1 start MailBackgroundWork.downloadAttachment on SUCCESS and register under
 * attachment.key; type 0 wraps the callback in a PostingDownloadListener, while type 1 registers
 * it as is. Any other type treats the attachment as AttachmentInfo. On Android P and later, a
 * background-restricted app gets a dialog instead of a download; otherwise downloadBigAttachment
 * runs and registration uses getUrl(). For every type, CANCEL and NO_NETWORK end the request
 * through the callback.
 */
package app.download

import android.content.Context
import android.os.Build
import app.attachment.Attachment
import app.download3.DownloadParam
import app.error2.UnknownException
import app.folder.ResultCode
import app.media.MailBackgroundWork
import app.read2.AttachmentInfo
import app.view.animation.getActivityManager
import dialog.MultiActionClickListener
import dialog.showTwoButtonDialog
import download.AttachmentCallback
import download.BigAttachmentRequest
import download.DownloadRequest
import download.PostingDownloadListener
import net.daum.android.mail.R

/**
 * attachment must be an Attachment for types 0 and 1 and an AttachmentInfo otherwise, or the casts
 * below throw ClassCastException. For other types, request must also be a BigAttachmentRequest on
 * CANCEL and NO_NETWORK.
 */
internal class ResultCodeHandler(
    private val context: Context,
    private val attachment: Any,
    private val param: DownloadParam,
    private val callback: AttachmentCallback,
    private val request: DownloadRequest,
    private val type: Int,
) : (ResultCode) -> Unit {

    override fun invoke(code: ResultCode) {
        handleResult(code)
    }

    private fun handleResult(code: ResultCode) {
        when (type) {
            0 -> {
                when (code) {
                    ResultCode.SUCCESS -> {
                        // The cast smart-casts the private val, which is why attachment.key
                        // compiles in the register call below.
                        MailBackgroundWork.downloadAttachment(
                            context,
                            attachment as Attachment,
                            param,
                        )
                        // Type 0 registers a PostingDownloadListener wrapping the callback, where
                        // type 1 registers the callback itself.
                        DownloadRegistry.register(
                            attachment.key,
                            PostingDownloadListener(attachment, callback)
                        )
                    }
                    ResultCode.CANCEL -> {
                        callback.onCanceled(request)
                        callback.onComplete(request)
                    }
                    ResultCode.NO_NETWORK -> {
                        callback.onError(request, UnknownException("unavailable network"))
                        callback.onComplete(request)
                    }
                }
            }
            1 -> {
                when (code) {
                    ResultCode.SUCCESS -> {
                        MailBackgroundWork.downloadAttachment(
                            context,
                            attachment as Attachment,
                            param,
                        )
                        DownloadRegistry.register(
                            attachment.key,
                            callback
                        )
                    }
                    ResultCode.CANCEL -> {
                        callback.onCanceled(request)
                        callback.onComplete(request)
                    }
                    ResultCode.NO_NETWORK -> {
                        callback.onError(request, UnknownException("unavailable network"))
                        callback.onComplete(request)
                    }
                }
            }
            else -> {
                when (code) {
                    ResultCode.SUCCESS -> {
                        // isBackgroundRestricted exists only from API 28, hence the version check.
                        // If getActivityManager returns null, the block is skipped and the
                        // download proceeds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) context.getActivityManager()?.run {
                            if (isBackgroundRestricted) {
                                showTwoButtonDialog(
                                    context,
                                    context.getString(R.string.dialog_title_confirm),
                                    context.getString(R.string.background_restrict_waring_toast_big_download),
                                    R.string.continueButton,
                                    R.string.setting_title,
                                    MultiActionClickListener(
                                        context, attachment as AttachmentInfo,
                                        param,
                                        callback,
                                        2
                                    ),
                                )
                                // Returning here starts no download, registers nothing and sends
                                // the callback no event. The dialog's MultiActionClickListener,
                                // built with type 2, receives the attachment, param and callback.
                                return
                            }
                        }
                        MailBackgroundWork.downloadBigAttachment(
                            context,
                            attachment as AttachmentInfo,
                            param,
                        )
                        // Big downloads are keyed by URL rather than attachment key, so listeners
                        // for them must register under getUrl().
                        DownloadRegistry.register(
                            attachment.getUrl(),
                            callback
                        )
                    }
                    ResultCode.CANCEL -> {
                        // If request is not a BigAttachmentRequest, this cast throws before
                        // onCanceled is sent.
                        callback.onCanceled(request as BigAttachmentRequest)
                        callback.onComplete(request)
                    }
                    ResultCode.NO_NETWORK -> {
                        // As in the other types, NO_NETWORK becomes an UnknownException error
                        // followed by onComplete.
                        callback.onError(request as BigAttachmentRequest, UnknownException("unavailable network"))
                        callback.onComplete(request)
                    }
                }
            }
        }
    }
}
