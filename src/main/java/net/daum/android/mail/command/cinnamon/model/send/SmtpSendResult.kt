/*
 * Result of an SMTP send that keeps the succeeded addresses but always reports SUCCESS, returns an
 * empty success list and never builds an exception, whatever those addresses hold.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.legacy.exception.PartialSuccessException

data class SmtpSendResult(
    val succeeded: List<AddressItem> = emptyList(),
) : BaseResponse(), ICinnamonSendResult {
    override fun result(): SentResult {
        return SentResult.SUCCESS
    }

    /**
     * Always empty; the succeeded AddressItem list is not mapped into these addresses.
     */
    override val success: List<CinnamonSendRspAddress>
        get() = emptyList()

    override fun makeExceptionIfError(): PartialSuccessException? {
        return null
    }
}
