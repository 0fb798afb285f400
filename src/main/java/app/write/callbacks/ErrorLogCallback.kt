/*
 * Wraps several single-argument lambdas in one class whose kind picks the behavior: kind 0 reads
 * an attachment's isBig flag, and every other kind logs the argument as a Throwable under a tag
 * and message fixed per kind.
 */
package app.write.callbacks

import app.ui.Logger2
import net.daum.android.mail.write.model.AttachmentItem

class ErrorLogCallback(val kind: Int) : (Any?) -> Any? {

    override fun invoke(throwable: Any?): Any? {
        return when (kind) {
            0 -> {
                val attachmentItem = throwable as AttachmentItem
                return attachmentItem.isBig
            }
            // Logging kinds return Unit, so callers get no useful value back.
            1 -> logError(throwable as Throwable?)
            2 -> logError(throwable as Throwable?)
            else -> logError(throwable as Throwable?)
        }
    }

    fun logError(throwable: Throwable?) {
        when (kind) {
            1 -> Logger2.error("WriteActivity", "observeSenderGroupLoaded", throwable)
            2 -> Logger2.error("WriteActivity", "from html fail", throwable)
            else -> Logger2.error("WriteViewModel", "WriteViewModel#showAuthDialog", throwable)
        }
    }

    /**
     * Shared instances, one per kind; kind 3 reaches the else branches and logs under the view
     * model tag.
     */
    companion object {
        val attachmentFieldFunction = ErrorLogCallback(0)
        val senderGroupErrorFunction = ErrorLogCallback(1)
        val htmlErrorFunction = ErrorLogCallback(2)
        val authDialogErrorFunction = ErrorLogCallback(3)
    }
}
