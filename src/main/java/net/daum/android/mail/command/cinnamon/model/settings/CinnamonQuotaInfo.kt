/*
 * Converts a quota amount and its unit into a byte count and a readable size string, caching that
 * string in innerSize so the scaling loop runs at most once per instance.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import java.text.DecimalFormat
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonQuotaInfo(
    private val unit: String = "BYTE",
    private val quota: Long = 0L,
    @field:SerializedName("size") private var innerSize: String = ""
) : BaseResponse() {

    /**
     * Only B, BYTE and KB, in any letter case, are accepted; any other unit throws on every read.
     */
    private val realSize: Long
        get() {
            return when {
                unit.equals("B", true) -> quota
                unit.equals("BYTE", true) -> quota
                unit.equals("KB", true) -> quota * 1024
                else -> throw IllegalArgumentException("Server provide BYTE OR KB")
            }
        }

    fun getSize(): Long {
        return realSize
    }

    fun getSizeWithUnit(): String {
        // The formatted value is cached in innerSize once computed
        if (innerSize.isEmpty()) {
            var size = realSize.toDouble()
            var unitType = QuotaSizeUnit.B
            // Example: 1536 bytes is divided once to 1.5 and formatted as 1.5 with the next unit's
            // string.
            while (size >= 1024 && unitType != QuotaSizeUnit.PB) {
                unitType = unitType.increase()
                size /= 1024
            }
            innerSize = DecimalFormat("0.0").format(size) + unitType.unitStr()
        }

        return innerSize
    }
}
