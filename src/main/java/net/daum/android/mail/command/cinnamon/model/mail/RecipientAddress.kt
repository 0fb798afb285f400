/*
 * Gson model pairing a display name with an address, both defaulting to empty strings.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class RecipientAddress(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("address")
    val address: String = ""
) : BaseResponse()
