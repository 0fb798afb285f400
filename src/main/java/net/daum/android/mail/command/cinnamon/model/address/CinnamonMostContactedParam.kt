package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField

/**
 * Built from send responses, where email takes the response's address value.
 */
data class CinnamonMostContactedParam(
        @JsonField("name")
    val name: String = "",
        @JsonField("email")
    val email: String = ""
) : BaseResponse()
