/*
 * Serves as several error callbacks in one class, choosing its behaviour from the integer kind
 * given at construction, with one shared instance per kind kept in the companion. Invoking an
 * instance either tests the error for an alert marker or logs it under a fixed tag and location.
 */
package listener

import app.ui.Logger2

class ErrorHandler(val kind: Int) : ((Throwable) -> Any) {

    companion object {
        val sideViewError = ErrorHandler(0)
        val statusBarError = ErrorHandler(1)
        val listStatusError = ErrorHandler(2)
        val alertFilter = ErrorHandler(3)
        val alertFilterSecondary = ErrorHandler(4)
        val listErrorLogger = ErrorHandler(5)
        val editErrorLogger = ErrorHandler(6)
        val setAdapterErrorLogger = ErrorHandler(7)
    }

    fun matchesAlert(e: Throwable): Boolean {
        // True only when the message exists and contains the marker; a null message gives false.
        return e.message?.contains("[ALERT]") == true
    }

    fun logError(e: Throwable) {
        // Kind 7, and any kind not listed, falls to the last branch and logs as
        // MailListView#setAdapter.
        when (this.kind) {
            0 -> Logger2.error("BaseView", "MailListSideView#bindViewModel", e)
            1 -> Logger2.error("MailListView", "MailListView#bindViewModel#statusBar", e)
            2 -> Logger2.error("MailListView", "bindViewModel#listStatus", e)
            5 -> Logger2.error("MailListView", "bindViewModel#listErr", e)
            6 -> Logger2.error("MailListView", "MailListView#bindViewModel#edit", e)
            else -> Logger2.error("MailListView", "MailListView#setAdapter", e)
        }
    }

    override fun invoke(e: Throwable): Any {
        return when (this.kind) {
            // The alert filters return a Boolean, which is why invoke returns Any; every other
            // kind logs and returns Unit.
            3, 4 -> matchesAlert(e)
            else -> {
                logError(e)
                Unit
            }
        }
    }
}
