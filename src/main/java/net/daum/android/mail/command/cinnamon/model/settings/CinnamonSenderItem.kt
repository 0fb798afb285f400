/*
 * Gson-mapped sender entry with an id, a display name, an address, a type string and whether it is
 * the default from-address.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonSenderItem(
    @field:SerializedName("id") val id: Long = 0,
    @field:SerializedName("name") val name: String = "",
    @field:SerializedName("email") val email: String = "",
    @field:SerializedName("type") val type: String = "",
    @field:SerializedName("defaultFrom") val defaultFrom: Boolean = false,
) : BaseResponse() {
    /**
     * Known values for type; type itself is a plain String, so other values are not rejected.
     */
    companion object {
        const val DAUM_DAUM_TYPE = "DAUM"
        const val DAUM_SMARTWORK_TYPE = "KAIROS"
        const val DAUM_EXT_TYPE = "POP3"
    }
}
