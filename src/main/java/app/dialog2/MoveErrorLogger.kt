package app.dialog2

import app.ui.Logger2

/**
 * Error handler that logs errors
 */
object MoveErrorLogger : (Throwable) -> Unit {
    
    /**
     * Only logs. The user-facing error is shown by the doOnError handler attached before
     * subscribe.
     */
    override fun invoke(error: Throwable) {
        Logger2.error("MessageListAction", "move", error)
    }
}
