/*
 * Reacts to attachment state for the compose attachment view. Kind 0 receives the current
 * attachment list, logs its size and redraws the view with it. Any other kind receives an optional
 * AttachmentError, logs it, and for one error type schedules a debounced action on the view.
 */
package app.write.attach

import android.util.Log
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.compose.AttachmentError
import net.daum.android.mail.write.model.AttachmentItem
import app.mail.ui2.ActionRunnable
import app.ui.Logger2
import net.daum.android.mail.write.view.WriteAttachView
import unnamed.CommonUtils

class WriteAttachViewLambda(
    private val attachView: WriteAttachView,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val attachments = value as List<AttachmentItem>
                CommonUtils.logWithIds("[write/attachment] changed attachments ", attachments.size, Log.DEBUG, "UIAttachmentUseCase")
                attachView.updateAttachments(attachments)
            }
            else -> {
                // The cast allows null; a null error is logged and then dropped.
                val error = value as AttachmentError?
                Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] attachments error-event ($error)")
                if (error != null) {
                    when (error) {
                        // Only OVER_MAX_ATTACHMENT (too many attachments) reacts. Debouncing by event id for 500 ms
                        // means a burst of these errors runs the action once.
                        AttachmentError.OVER_MAX_ATTACHMENT -> AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_TOO_MANY_ATTACHMENT_FAIL_ERROR, 500L, ActionRunnable(attachView, 26))
                        else -> {}
                    }
                }
            }
        }
    }
}
