/*
 * Reads the server's reply to saving a draft or saving to oneself as an ICinnamonSendResult. The
 * outcome depends only on whether savedMailId is non-empty. makeExceptionIfError turns a failure
 * into a PartialSuccessException, and no per-recipient successes are reported.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException
import com.google.gson.annotations.SerializedName

data class CinnamonDraftOrSaveToMeResult(
    @SerializedName("savedMailId")
    val savedMailId: String = ""
) : BaseResponse(), ICinnamonSendResult {

    override val success: List<CinnamonSendRspAddress>
        get() = emptyList()

    /**
     * Returns null on success; on failure the exception carries -1 and false.
     */
    override fun makeExceptionIfError(): PartialSuccessException? = if (result() == SentResult.FAIL) {
        PartialSuccessException("fail to save to me", -1, false)
    } else {
        null
    }

    // Saving succeeded only when the server returned the id of the saved mail.
    override fun result(): SentResult = if (savedMailId.isNotEmpty()) SentResult.SUCCESS else SentResult.FAIL
}
