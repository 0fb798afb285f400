/*
 * Holds a Korean and an English string; get returns the Korean one under a Korean locale and the
 * English one otherwise.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import net.daum.android.mail.backend.model.base.BaseResponse
import app.folder.AppUtils

data class LangCaseUpdateList(
    private val ko: String = "",
    private val en: String = ""
) : BaseResponse() {
    fun get() =
        if (AppUtils.isKoreanLocale()) ko else en
}
