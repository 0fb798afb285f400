package net.daum.android.mail.command.cinnamon.model.mail

import com.google.gson.annotations.SerializedName as JsonField

/**
 * A missing code parses as 500, a missing message as empty.
 */
data class CancelReservationErrorBody(
    @field:JsonField("code")
    val code: Int = 500,
    @field:JsonField("message")
    val message: String = ""
)
