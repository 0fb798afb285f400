/*
 * Response model for a list of favicon entries, which Gson reads from key faviconInfo or,
 * alternately, appInfo.
 */
package net.daum.android.mail.command.cinnamon.model

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class FaviconData(
    @SerializedName("faviconInfo", alternate = ["appInfo"])
    val faviconInfo: List<FaviconInfo> = emptyList(),
) : BaseResponse()
