package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

data class CinnamonBasicSetting(
    @c_2("accounts") val accounts: List<CinnamonSenderItem> = emptyList(),
    @c_2("daumId") val daumId: String = "",
    @c_2("lastLoginTime") val lastLoginTime: String = "",
    @c_2("premium") val premium: CinnamonPremiumInfo = CinnamonPremiumInfo(),
    @c_2("signatures") val signatures: List<String> = emptyList(),
    @c_2("enableSignature") val enableSignature: Boolean = false,
    @c_2("defaultSignature") val defaultSignature: Int = 1,
    @c_2("enableSpamUrlNotification") val enableSpamUrlNotification: Boolean = true,
    @c_2("forbiddenFolderNames") val forbiddenFolderNames: List<String> = emptyList()
) : BaseResponse() {
    val daumEmail: CinnamonSenderItem get() = accounts.first { it.type == "DAUM" && it.email.endsWith("@daum.net") }
    val kakaoEmail: CinnamonSenderItem get() = accounts.first { (it.type == "DAUM" || it.type == "KAKAO") && it.email.endsWith("@kakao.com") }
}
