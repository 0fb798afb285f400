package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * Both sizes default to 0 when the response omits them.
 */
data class CinnamonUploadResultFileSize(
    val service: Long = 0, /* 업로드 할 때 써도 되는 파일 사이즈 */
    val original: Long = 0 /* 담은 파일들이 줄지 않은 원래 용량 사이즈 */
) : BaseResponse()
