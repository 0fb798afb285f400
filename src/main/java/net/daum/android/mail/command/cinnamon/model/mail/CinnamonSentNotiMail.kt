/*
 * Gson model for one sent mail entry, carrying its ids, subject, send time, sender and receiver
 * addresses and a recipient list. A missing folder id, addresses or recipients fall back to empty
 * values, not null, so readers need no null checks there.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class CinnamonSentNotiMail(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("mailId")
    val mailId: String? = null,
    @SerializedName("subject")
    val subject: String? = null,
    @SerializedName("sendTime")
    val sendTime: String? = null,
    @SerializedName("folderId")
    val folderId: String = "",
    @SerializedName("from")
    val from: CinnamonAddress = CinnamonAddress("", ""),
    @SerializedName("to")
    val to: CinnamonAddress = CinnamonAddress("", ""),
    @SerializedName("recipients")
    val recipients: List<CinnamonRecipient> = emptyList()
) : BaseResponse()
