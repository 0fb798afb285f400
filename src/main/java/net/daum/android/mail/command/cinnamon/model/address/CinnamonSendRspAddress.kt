/*
 * Name, address and message strings from a send response, each defaulting to empty;
 * toMostContactedParam copies name and address into CinnamonMostContactedParam and drops message.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonSendRspAddress(
        @SerializedName("name")
        val name : String = "",
        @SerializedName("address")
        val address : String = "",
        @SerializedName("message")
        val message : String = ""
) : BaseResponse()
