package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName as JsonField

/**
 * A missing name or address decodes to an empty string.
 */
data class RecipientAddress(
    @JsonField("name")
    val name: String = "",
    @JsonField("address")
    val address: String = ""
) : BaseResponse()
