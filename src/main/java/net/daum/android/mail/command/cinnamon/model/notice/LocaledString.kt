package net.daum.android.mail.command.cinnamon.model.notice

import app.folder.AppUtils
import com.google.gson.annotations.SerializedName as JsonField

data class LocaledString(
    @JsonField("ko") val ko: String = "",
    @JsonField("en") val en: String = ""
) {

    fun getLocaledString(): String {
        return when {
            // Non-Korean locales prefer en but fall back to ko when en is empty.
            !AppUtils.isKoreanLocale() -> {
                if (en.isEmpty()) ko else en
            }
            else -> ko
        }
    }
}
