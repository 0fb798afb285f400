package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField

/**
 * Fields default to empty strings; only name and address feed toMostContactedParam.
 */
data class CinnamonSendRspAddress(
        @JsonField("name")
        val name : String = "",
        @JsonField("address")
        val address : String = "",
        @JsonField("message")
        val message : String = ""
) : BaseResponse()
