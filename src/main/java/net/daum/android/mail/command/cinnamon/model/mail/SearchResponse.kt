package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * Every field has a default, so a body that lacks them gives no mails, a total of 0 and a null
 * searchProgress.
 */
data class SearchResponse(
    val mails: List<CinnamonMailCommonBody> = emptyList(),
    val total: Long = 0L,
    val searchProgress: SearchProgressType? = null
): BaseResponse() {

    /**
     * Grep 검색으로 메일을 검색했는지 여부 (다음 오프셋이 있으면 true)
     */
    val isGrepSearch: Boolean
        get() = searchProgress?.nextOffset?.isNotEmpty() ?: false
}
