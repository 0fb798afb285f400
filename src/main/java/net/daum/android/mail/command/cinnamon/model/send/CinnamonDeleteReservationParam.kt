/*
 * Names, as a string array, the mails whose reservations are deleted.
 */
package net.daum.android.mail.command.cinnamon.model.send

data class CinnamonDeleteReservationParam(
    val mailIds: Array<String>,
)
