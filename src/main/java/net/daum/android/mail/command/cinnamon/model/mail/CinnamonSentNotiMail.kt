package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName as JsonField

/**
 * A sent mail and its recipients. Missing folderId, from and to become empty values instead of
 * null.
 */
data class CinnamonSentNotiMail(
    @JsonField("id")
    val id: String? = null,
    @JsonField("mailId")
    val mailId: String? = null,
    @JsonField("subject")
    val subject: String? = null,
    @JsonField("sendTime")
    val sendTime: String? = null,
    @JsonField("folderId")
    val folderId: String = "",
    @JsonField("from")
    val from: CinnamonAddress = CinnamonAddress("", ""),
    @JsonField("to")
    val to: CinnamonAddress = CinnamonAddress("", ""),
    @JsonField("recipients")
    val recipients: List<CinnamonRecipient> = emptyList()
) : BaseResponse()
