/*
 * Reads the send entry of an API status response and reports its flag as delay-send support.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class MailApiStatusResponse(
    @field:SerializedName("send") val sendApiFlag: StatusFlag
) : BaseResponse() {

    fun supportDelaySend(): Boolean {
        return sendApiFlag.flag
    }

}
