/*
 * Recent-contact entry deserialized by Gson, with updatedAt kept as text until getRegDate parses
 * it.
 */
package net.daum.android.mail.backend.model.contacts.recent

import app.folder.DateFormats
import app.folder.TimeZoneRefresher

import java.util.Date

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class RecentContactsResponseModel(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("updatedAt") val updatedAt: String
) : BaseResponse() {

    /**
     * Tries the millisecond ISO format first, then the plain ISO one; text neither can parse
     * yields the epoch Date(0) rather than null.
     */
    fun getRegDate(): Date {
        return DateFormats.parseOrNull(DateFormats.isoDateTimeMillisFormat, TimeZoneRefresher(12), updatedAt)
            ?: DateFormats.parseOrNull(DateFormats.isoDateTimeFormat, TimeZoneRefresher(12), updatedAt)
            ?: Date(0L)
    }
}
