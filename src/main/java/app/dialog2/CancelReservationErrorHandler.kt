/*
 * Reports a failed reservation cancel as a warning and then asks the list to resync. The message
 * starts as the timeout string. It is refined only for an ApiException with code 409, whose error
 * body is parsed into a CancelReservationError.
 */
package app.dialog2

import app.mail.sync2.SyncEvent
import app.ui.model.ApiException
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.mail.CancelReservationError
import net.daum.android.mail.list.MailListViewModel

class CancelReservationErrorHandler(private val host: ListActionHelper) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        var messageRes = R.string.sync_error_timeout
        val helper = host
        if (e is ApiException && e.code == 409) {
            val cancelError = CancelReservationError.parse(e.errorBody)
            val context = helper.context
            messageRes = when {
                // The parsed message is compared case-insensitively: CANCELED, DELETED and SENT
                // each select their own already-handled string, and any other text keeps the
                // timeout string.
                cancelError.error.message.equals("CANCELED", ignoreCase = true) ->
                    R.string.dialog_message_cancel_reserve_already_canceled
                cancelError.error.message.equals("DELETED", ignoreCase = true) ->
                    R.string.dialog_message_cancel_reserve_already_deleted
                cancelError.error.message.equals("SENT", ignoreCase = true) ->
                    R.string.dialog_message_cancel_reserve_already_sent
                else -> R.string.sync_error_timeout
            }
            helper.showWarning(context.getString(messageRes))
        } else {
            helper.showWarning(helper.context.getString(R.string.sync_error_timeout))
        }
        // This runs whether or not the error was recognised, but only for a MailListViewModel. It
        // emits TOOLBAR_LIST_DELETED with payload set to 1 on syncRequests.
        val viewModel = helper.viewModel
        if (viewModel is MailListViewModel) {
            viewModel.syncRequests.onNext(
                SyncEvent.TOOLBAR_LIST_DELETED.apply { payload = 1 }
            )
        }
    }
}
