/*
 * Builds the parameter object for the Cinnamon upload-URL request, tagging each attachment with an
 * attach index made from the current time and its position.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.command.cinnamon.model.base.BaseResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 시나몬 업로드용 URL API 파라미터로 전달할 데이터 모델
 */
data class CinnamonUploadUrlParam private constructor(
    val attachIndex: String,
    val composerId: String,
    val filename: String
) : BaseResponse() {
    constructor(index: Int, composerId: String, filename: String) : this(
        attachIndex = generateAttachIndex(index),
        composerId = composerId,
        filename = filename
    )

    companion object {
        // D is day-in-year, so the stamp is day, hour, minute, second plus the index: index 0 on
        // day 150 at 09:05:07 gives 150090507_0.
        fun generateAttachIndex(index: Int): String {
            // ex. 27103402_0, 27103403_1, 27103404_2, 27103405_3
            val dateFormat = SimpleDateFormat("DDHHmmss", Locale.KOREA)
            val dateString = dateFormat.format(Date())

            return "${dateString}_$index"
        }
    }
}
