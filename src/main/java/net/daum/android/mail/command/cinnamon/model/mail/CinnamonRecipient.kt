package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName as JsonField

/**
 * One recipient of a sent mail. Every field except cancelable may be null.
 */
data class CinnamonRecipient(
    @JsonField("toAddr")
    val toAddr: String? = null,
    @JsonField("toName")
    val toName: String? = null,
    @JsonField("checkStatus")
    val checkStatus: String? = null,
    @JsonField("cancelable")
    val cancelable: Boolean = false,
    @JsonField("checkTime")
    val checkTime: String? = null
) : BaseResponse()
