/*
 * Gson-mapped deprecation settings holding a timestamp string and a forced-logout flag, with
 * defaults for fields the JSON omits.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import com.google.gson.annotations.SerializedName

data class DeprecateDaumAccountInfo(
    @SerializedName("daumDeprecatedDate")
    val daumDeprecatedDate: String = "20221001000000",
    @SerializedName("forceLogoutWhenDaumOnlyAccount")
    val forceLogoutWhenDaumOnlyAccount: Boolean = false
)
