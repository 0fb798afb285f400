package net.daum.android.mail.command.cinnamon.model.address

import app.ui.MailStringUtils
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonAddressGroup(
    val id: Long = 0L,
    val name: String = "",
    val type: String = "",
        @SerializedName("splitedName")
        var innerJaso: String = "",
    val getAddrs: List<Long> = emptyList()
) : BaseResponse()
{
    // Falls back to the jaso of the name when none was stored, and caches it.
    val jaso: String
        get() {
            // Whitespace-only stored values count as empty.
            var value = innerJaso.trim()
            if (value.isEmpty()) {
                value = MailStringUtils.normalizeHangul(name)
                // innerJaso is a constructor property, so this write also changes equals and
                // hashCode.
                innerJaso = value
            }
            return value
        }

}
