package net.daum.android.mail.command.cinnamon.model

import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

/**
 * Constructing without arguments gives an empty list, never null.
 */
data class FaviconData(
    @c_2("faviconInfo", alternate = ["appInfo"])
    val faviconInfo: List<FaviconInfo> = emptyList(),
) : BaseResponse()
