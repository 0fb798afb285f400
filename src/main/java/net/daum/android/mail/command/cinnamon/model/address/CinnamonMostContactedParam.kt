/*
 * Name and email pair serialized under the keys name and email, both defaulting to empty strings,
 * and built from send responses by toMostContactedParam.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonMostContactedParam(
        @SerializedName("name")
    val name: String = "",
        @SerializedName("email")
    val email: String = ""
) : BaseResponse()
