/*
 * Turns an HTTP error body into a CaptainErrorInfo with Gson. When the body cannot be parsed, it
 * falls back to a code-500 error. It also offers a code-0 placeholder that stands for success. The
 * Retrofit overload reads the raw error body text and passes it to the string parser.
 */
package net.daum.android.mail.command.cinnamon.model.notice

import app.ui.LogHelper
import com.google.gson.Gson
import app.ui.Logger2
import retrofit2.Response
import app.ui.model.NotModifiedException
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting
import com.google.gson.annotations.SerializedName
import unnamed.CommonUtils

/**
 * 에러 캡틴에서 에러를 받고 캡틴에서 지정해주는 에러 코드로 통신상의 에러 이유를 확인한다.
 *
 */
data class CaptainErrorResponse(
    /**
     * 에러 정보
     */
    @SerializedName("error") val error: CaptainErrorInfo,
) {

    companion object {
        fun parse(errorBody: String): CaptainErrorResponse {
            return try {
                // Gson yields null for empty input, so the fallback below also covers a blank
                // body.
                Gson().fromJson(errorBody, CaptainErrorResponse::class.java)
            } catch (e: Throwable) {
                // Errors are only logged and never rethrown, and the catch yields null so the
                // code-500 fallback applies.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            } ?: CaptainErrorResponse(error = CaptainErrorInfo(code = 500))
        }

        fun parse(response: Response<CinnamonBasicSetting>): CaptainErrorResponse {
            // A missing error body becomes an empty string, which ends in the code-500 fallback.
            return parse(response.errorBody()?.string() ?: "")
        }

        /**
         * 코드 0 인 성공 더미 응답을 만든다.
         *
         * @return 성공 더미
         */
        fun createSuccessDummy(): CaptainErrorResponse {
            return CaptainErrorResponse(
                error = CaptainErrorInfo(
                    code = 0,
                    message = "",
                    umap = ""
                )
            )
        }
    }
}
