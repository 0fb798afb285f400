/*
 * Holds a send response read from JSON through Gson names. It exposes savedMessageId as the key
 * for cancelling a delayed send and succeeded as the success list. makeExceptionIfError passes the
 * outcome from result() and the failed list to the shared builder in ICinnamonSendResult.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException
import com.google.gson.annotations.SerializedName

data class CinnamonSendResultV3(
    @SerializedName("succeeded") val succeeded: List<CinnamonSendRspAddress> = listOf(),
    @SerializedName("failed") val failed: List<CinnamonSendRspAddress> = listOf(),
    @SerializedName("savedMailId") val savedMailId: String = "",
    @SerializedName("savedMessageId") val savedMessageId: String = ""  /* 예약발송 취소에 필요 */

): BaseResponse(), ICinnamonSendResult {

    override val cancelDelaySendKey: String
        get() = savedMessageId

    override val success: List<CinnamonSendRspAddress>
        get() = succeeded

    override fun makeExceptionIfError(): PartialSuccessException? {
        return ICinnamonSendResult.makeExceptionIfError(result(), failed)
    }

    /**
     * The outcome depends only on which lists are empty. Both empty gives FAIL, only failures
     * gives FAIL, and both non-empty gives PARTIAL_SUCCESS. Successes with no failures fall
     * through to SUCCESS.
     */
    override fun result(): SentResult {
        if (failed.isNullOrEmpty() && succeeded.isNullOrEmpty()) {
            return SentResult.FAIL
        }

        if (!failed.isNullOrEmpty() && succeeded.isNullOrEmpty()) {
            return SentResult.FAIL
        }

        if (!failed.isNullOrEmpty() && !succeeded.isNullOrEmpty()) {
            return SentResult.PARTIAL_SUCCESS
        }

        return SentResult.SUCCESS
    }
}
