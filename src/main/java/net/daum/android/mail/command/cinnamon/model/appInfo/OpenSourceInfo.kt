/*
 * Holds an open-source URL and the version code it targets, filled by Gson through the
 * SerializedName keys.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class OpenSourceInfo
constructor(
        @SerializedName("targetVersionCode")
        val targetVersionCode: Long = 0,
        @SerializedName("opensourceUrl")
        val opensourceUrl: String = "") : BaseResponse()
