/*
 * Gson response model for basic settings, with two getters that pick a Daum or a Kakao sender out
 * of the accounts list.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonBasicSetting(
    @SerializedName("accounts") val accounts: List<CinnamonSenderItem> = emptyList(),
    @SerializedName("daumId") val daumId: String = "",
    @SerializedName("lastLoginTime") val lastLoginTime: String = "",
    @SerializedName("premium") val premium: CinnamonPremiumInfo = CinnamonPremiumInfo(),
    @SerializedName("signatures") val signatures: List<String> = emptyList(),
    @SerializedName("enableSignature") val enableSignature: Boolean = false,
    @SerializedName("defaultSignature") val defaultSignature: Int = 1,
    @SerializedName("enableSpamUrlNotification") val enableSpamUrlNotification: Boolean = true,
    @SerializedName("forbiddenFolderNames") val forbiddenFolderNames: List<String> = emptyList()
) : BaseResponse() {
    val daumEmail: CinnamonSenderItem get() = accounts.first { it.type == "DAUM" && it.email.endsWith("@daum.net") }
    val kakaoEmail: CinnamonSenderItem get() = accounts.first { (it.type == "DAUM" || it.type == "KAKAO") && it.email.endsWith("@kakao.com") }
}
