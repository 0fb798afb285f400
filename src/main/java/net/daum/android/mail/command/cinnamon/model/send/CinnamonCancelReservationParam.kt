/*
 * Request body naming the single mail whose reservation is cancelled.
 */
package net.daum.android.mail.command.cinnamon.model.send

data class CinnamonCancelReservationParam(
    val mailId: String,
)
