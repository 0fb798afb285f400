/*
 * Holds an uploaded file's version, name, content type and state reason, reading the hyphenated
 * JSON keys through Gson names.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonUploadResultProperty(
    val version: Int = 0,
    val filename: String = "",
    @SerializedName("content-type") val contentType: String = "",
    @SerializedName("state-reason") val stateReason: String = ""
) : BaseResponse()
