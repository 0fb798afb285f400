package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * cinnamon mail 목록 페이지네이션 offset 모델
 */
data class CinnamonMailOffset(val folderId: String = "", val offset: Long = 0) : BaseResponse()
