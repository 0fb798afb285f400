/*
 * Gson model for one recipient of a sent mail, holding the address, the name, a check status and
 * time as raw strings, and whether it can be cancelled.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

import com.google.gson.annotations.SerializedName

data class CinnamonRecipient(
    @SerializedName("toAddr")
    val toAddr: String? = null,
    @SerializedName("toName")
    val toName: String? = null,
    @SerializedName("checkStatus")
    val checkStatus: String? = null,
    @SerializedName("cancelable")
    val cancelable: Boolean = false,
    @SerializedName("checkTime")
    val checkTime: String? = null
) : BaseResponse()
