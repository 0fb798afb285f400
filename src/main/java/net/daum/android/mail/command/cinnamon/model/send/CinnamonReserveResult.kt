/*
 * Reads a mail-reservation reply as an ICinnamonSendResult. The recipients in rcpts are parsed,
 * but result() ignores them: the outcome rests only on savedMailId. An empty id yields FAIL, which
 * makeExceptionIfError turns into a PartialSuccessException.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.command.cinnamon.model.mail.RecipientAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException
import com.google.gson.annotations.SerializedName

data class CinnamonReserveResult(
    @SerializedName("rcpts")
    val rcpts: List<RecipientAddress> = emptyList(),
    @SerializedName("savedMailId")
    val savedMailId: String = "",
) : BaseResponse(), ICinnamonSendResult {

    /**
     * Always empty, whatever rcpts holds.
     */
    override val success: List<CinnamonSendRspAddress>
        get() = emptyList()

    /**
     * A reply carrying any non-empty savedMailId gives null here. An empty id gives an exception
     * holding -1 and false.
     */
    override fun makeExceptionIfError(): PartialSuccessException? = if (result() == SentResult.FAIL) {
        PartialSuccessException("fail to reserve", -1, false)
    } else {
        null
    }

    // Reservation succeeded only when the server returned the id of the saved mail.
    override fun result(): SentResult = if (savedMailId.isNotEmpty()) SentResult.SUCCESS else SentResult.FAIL

}
