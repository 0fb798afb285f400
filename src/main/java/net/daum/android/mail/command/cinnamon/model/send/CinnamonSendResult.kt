/*
 * Carries the server's reply to a send, read by Gson through the SerializedName keys, and reduces
 * the succeeded and failed recipient lists to one SentResult. The exception hook hands that result
 * and the failed list to the shared helper on ICinnamonSendResult.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException
import com.google.gson.annotations.SerializedName

data class CinnamonSendResult(

    @SerializedName("succeeded")
    val succeeded: List<CinnamonSendRspAddress> = emptyList(),

    @SerializedName("failed")
    val failed: List<CinnamonSendRspAddress> = emptyList(),

    @SerializedName("savedMailId")
    val savedMailId: String = ""

) : BaseResponse(), ICinnamonSendResult {

    /**
     * Exposes the succeeded list under the name the interface expects.
     */
    override val success: List<CinnamonSendRspAddress>
        get() = succeeded

    /**
     * Only both lists being nonempty gives PARTIAL_SUCCESS, and having no successes gives FAIL
     * even with no failures: 0 succeeded and 0 failed is FAIL, while 2 succeeded and 0 failed is
     * SUCCESS.
     */
    override fun result(): SentResult = if (failed.isEmpty() && succeeded.isEmpty()) {
        // failed가 없으면서 succeeded도 없으면 FAIL
        SentResult.FAIL
    } else if (failed.isNotEmpty() && succeeded.isEmpty()) {
        // failed가 있으면서 succeeded가 없으면 FAIL
        SentResult.FAIL
    } else if (failed.isNotEmpty() && succeeded.isNotEmpty()) {
        // failed가 있으면서 succeeded가 있으면 PARTIAL_SUCCESS
        SentResult.PARTIAL_SUCCESS
    } else {
        // 그 외 나머지 경우는 SUCCESS
        SentResult.SUCCESS
    }

    /**
     * Recomputes result() on each call, so it always matches the current lists.
     */
    override fun makeExceptionIfError(): PartialSuccessException? {
        return ICinnamonSendResult.makeExceptionIfError(result(), failed)
    }
}
