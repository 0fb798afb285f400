/*
 * Gson-mapped response holding an enable flag and raw start and end date strings, which toString
 * turns into Date values through DateFormats.parseDateMillis.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import app.folder.DateFormats
import java.util.Date
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonPremiumInfo(
    @field:SerializedName("enable") val enable: Boolean = false,
    @field:SerializedName("startDate") val startDate: String = "",
    @field:SerializedName("endDate") val endDate: String = "",
) : BaseResponse() {

    fun toDate(raw: String): Date {
        return Date(DateFormats.parseDateMillis(raw))
    }

    override fun toString(): String {
        var period = ""
        // The period is added only when enabled, so disabled records never parse their possibly
        // empty dates.
        if (enable) {
            period = "${toDate(startDate)} ~ ${toDate(endDate)}"
        }
        return "enable:$enable $period"
    }
}
