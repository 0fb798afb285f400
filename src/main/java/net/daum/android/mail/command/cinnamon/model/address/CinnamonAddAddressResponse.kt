/*
 * Add-address reply holding a result string plus lists of succeeded and failed address details,
 * both empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonAddAddressResponse(
    val result: String = "",
    val success: List<CinnamonAddressDetail> = listOf(),
    val fail: List<CinnamonAddressDetail> = listOf(),
) : BaseResponse()
