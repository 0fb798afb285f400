/*
 * Carries the error code and message, defaulting to 500 and an empty string.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import com.google.gson.annotations.SerializedName

data class CancelReservationErrorBody(
    @field:SerializedName("code")
    val code: Int = 500,
    @field:SerializedName("message")
    val message: String = ""
)
