/*
 * A token response paired with the device it was issued for.
 */
package net.daum.android.mail.command.cinnamon.model.token

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonTokenInfo(
    val token: String = "",

    val deviceid: String = ""
) : BaseResponse() {
    /**
     * Whitespace-only values count as missing, so "  " fails validation just like the empty
     * default.
     */
    fun validate(): Boolean = token.trim().isNotEmpty() && deviceid.trim().isNotEmpty()
}
