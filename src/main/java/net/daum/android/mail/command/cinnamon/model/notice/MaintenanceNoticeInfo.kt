package net.daum.android.mail.command.cinnamon.model.notice

import app.ui.LogHelper
import com.google.gson.Gson
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName
import unnamed.CommonUtils

/**
 * 메인터넌스 공지사항 정보
 *
 */
data class MaintenanceNoticeInfo(
    /**
     * 공지사항 아이디
     */
    @SerializedName("id") val id: Int,

    /**
     * 공지사항 시작 시간
     */
    @SerializedName("starttime") val startTime: String = "",

    /**
     * 공지사항 종료 시간
     */
    @SerializedName("endtime") val endTime: String = "",

    /**
     * 공지사항 범위 정보
     */
    @SerializedName("rangeString") val rangeString: LocaledString = LocaledString(),

    /**
     * 공지사항 기간 정보
     */
    @SerializedName("durationString") val durationString: LocaledString = LocaledString(),

    /**
     * PC 공지사항 링크
     */
    @SerializedName("pcLink") val pcLink: String = "",

    /**
     * 모바일 공지사항 링크
     */
    @SerializedName("mwLink") val mwLink: String = ""
) : BaseResponse() {
    companion object {

        /**
         * Json 스트링에서 MaintenanceNoticeInfo 를 만들어준다.
         * 제이슨 파싱에 실패하면 null 을 반환한다.
         *
         * @param json 제이슨 스트링
         * @return Entity 객체
         */
        fun fromJson(json: String): MaintenanceNoticeInfo? {
            // Unlike CaptainErrorResponse.parse, a failure here returns null and no fallback
            // object, so callers must handle null.
            return try {
                Gson().fromJson(json, MaintenanceNoticeInfo::class.java)
            } catch (e: Throwable) {
                // NotModifiedException is only logged at debug level. Every other throwable, not
                // just JSON errors, is logged as an error before null is returned.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        }

    }
}
