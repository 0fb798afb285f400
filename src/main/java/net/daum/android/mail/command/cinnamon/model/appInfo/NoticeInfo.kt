/*
 * Notice metadata whose update time Gson reads from either the updateDttm or the lastUpdateTime
 * key; the class inherits BaseAppInfo's version and range helpers.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import com.google.gson.annotations.SerializedName

data class NoticeInfo(
    @SerializedName("updateDttm", alternate = ["lastUpdateTime"])
    var lastUpdateTime: String = "20201216000000",
    val showOSVersion: String = "0" // 해당 번호 이상의 안드로이드에만 공지팝업 표시
) : BaseAppInfo()
