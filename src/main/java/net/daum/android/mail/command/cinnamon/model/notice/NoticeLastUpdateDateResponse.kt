package net.daum.android.mail.command.cinnamon.model.notice

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 지난 번 공지사항 업데이트 일시
 *
 */
data class NoticeLastUpdateDateResponse(
    /**
     * 최근 공지 업데이트 일시
     */
    @SerializedName("latestRegDate") val latestRegDate: String = ""
) : BaseResponse()
