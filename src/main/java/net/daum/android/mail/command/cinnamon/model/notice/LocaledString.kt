/*
 * Holds Korean and English versions of a text and picks one by the device locale.
 */
package net.daum.android.mail.command.cinnamon.model.notice

import app.folder.AppUtils
import com.google.gson.annotations.SerializedName

data class LocaledString(
    @SerializedName("ko") val ko: String = "",
    @SerializedName("en") val en: String = ""
) {

    fun getLocaledString(): String {
        return when {
            !AppUtils.isKoreanLocale() -> {
                // Non-Korean locales fall back to Korean when no English text exists.
                if (en.isEmpty()) ko else en
            }
            else -> ko
        }
    }
}
