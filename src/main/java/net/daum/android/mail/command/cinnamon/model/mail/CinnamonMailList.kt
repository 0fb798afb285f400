package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * cinnamon mail 목록 api의 모델
 * 본문에 mails 필드를 가지고 있다.
 */
data class CinnamonMailList(
        @field:SerializedName("mails")
        val mails: List<CinnamonMailCommonBody> = listOf(),
        @field:SerializedName("total")
        val innerTotal: Long = 0) : BaseResponse() {

    /**
     * The reported total is capped at 1500, so a total of 2000 becomes 1500.
     */
    val total: Int
        get() = Math.min(innerTotal.toInt(), 1500)
}
