/*
 * Pairs total and used quota values, each defaulting to an empty CinnamonQuotaInfo.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonQuotaUsage(
    val total: CinnamonQuotaInfo = CinnamonQuotaInfo(),
    val used: CinnamonQuotaInfo = CinnamonQuotaInfo()
) : BaseResponse()
