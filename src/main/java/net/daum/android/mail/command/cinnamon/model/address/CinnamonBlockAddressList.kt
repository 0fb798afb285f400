/*
 * Response model carrying a list of address strings read from the JSON key addresses, which,
 * unlike its siblings, has no default.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonBlockAddressList(
        @SerializedName("addresses")
    val addresses: List<String>) : BaseResponse()
