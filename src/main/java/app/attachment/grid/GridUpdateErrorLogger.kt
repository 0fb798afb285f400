/*
 * Logs any error from a grid update under the adapter's tag with the message "update".
 */
package app.attachment.grid

import app.ui.Logger

internal object GridUpdateErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger.error("GridAttachmentAdapter", "update", e)
    }
}
