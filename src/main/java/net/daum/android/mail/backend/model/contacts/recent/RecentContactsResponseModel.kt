package net.daum.android.mail.backend.model.contacts.recent

import app.folder.DateFormats

import java.util.Date

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName as JsonField

data class RecentContactsResponseModel(
    @JsonField("id") val id: Long,
    @JsonField("name") val name: String,
    @JsonField("email") val email: String,
    @JsonField("updatedAt") val updatedAt: String
) : BaseResponse() {

    /**
     * Tries the millisecond ISO pattern first, then the plain one; an unparseable updatedAt gives
     * Date(0), never null.
     */
    fun getRegDate(): Date {
        return DateFormats.instance.parse(updatedAt, DateFormats.isoDateTimeMillisFormat)
            ?: DateFormats.instance.parse(updatedAt, DateFormats.isoDateTimeFormat)
            ?: Date(0L)
    }
}
