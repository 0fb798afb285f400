/*
 * Reply to a reservation delete, listing the succeeded entries, empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonDeleteReservationResult(
    val succeeded: List<String> = emptyList(),
) : BaseResponse()
