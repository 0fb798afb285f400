/*
 * Gson wrapper pairing a total count with a list of sent mail entries.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class CinnamonSentNotiMailList(
    @SerializedName("total")
    val total: Long = 0,
    @SerializedName("cmails")
    val list: List<CinnamonSentNotiMail> = emptyList()
) : BaseResponse()
