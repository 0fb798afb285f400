/*
 * Models the error returned when cancelling a reservation fails, and turns raw JSON into that
 * model without ever returning null.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import com.google.gson.Gson
import app.ui.Logger2
import app.ui.model.NotModifiedException
import com.google.gson.annotations.SerializedName

data class CancelReservationError(
    @field:SerializedName("error")
    val error: CancelReservationErrorBody = CancelReservationErrorBody()
) {
    companion object {
        const val ERROR_MESSAGE_SENT = "SENT"
        const val ERROR_MESSAGE_DELETED = "DELETED"
        const val ERROR_MESSAGE_CANCELED = "CANCELED"

        /**
         * Any exception from Gson is logged, with NotModifiedException logged only at verbose
         * level, and a default instance is returned with code 500 and an empty message. The same
         * fallback covers a null result from Gson, for example on empty input.
         */
        fun parse(errorBody: String): CancelReservationError {
            val parsed: CancelReservationError? = try {
                Gson().fromJson(errorBody, CancelReservationError::class.java)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            return parsed ?: CancelReservationError()
        }
    }
}
