package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField

data class CinnamonSenderItem(
    @field:JsonField("id") val id: Long = 0,
    @field:JsonField("name") val name: String = "",
    @field:JsonField("email") val email: String = "",
    @field:JsonField("type") val type: String = "",
    @field:JsonField("defaultFrom") val defaultFrom: Boolean = false,
) : BaseResponse() {
    /**
     * Values the type field is compared against. Each wire string differs from its constant name,
     * for example DAUM_SMARTWORK_TYPE is "KAIROS".
     */
    companion object {
        const val DAUM_DAUM_TYPE = "DAUM"
        const val DAUM_SMARTWORK_TYPE = "KAIROS"
        const val DAUM_EXT_TYPE = "POP3"
    }
}
