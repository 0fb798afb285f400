package net.daum.android.mail.command.cinnamon.model.appInfo

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Each field has a default, so this can be built without arguments.
 */
data class DeprecateDaumAccountInfo(
    @JsonField("daumDeprecatedDate")
    val daumDeprecatedDate: String = "20221001000000",
    @JsonField("forceLogoutWhenDaumOnlyAccount")
    val forceLogoutWhenDaumOnlyAccount: Boolean = false
)
