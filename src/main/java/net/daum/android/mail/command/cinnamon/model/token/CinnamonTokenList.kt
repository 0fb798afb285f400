/*
 * A response wrapper holding a list of token entries, empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.token

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonTokenList(
    val tokens: List<CinnamonTokenInfo> = listOf(),
) : BaseResponse()
