package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * Missing lists parse as empty, so callers can iterate without null checks.
 */
data class CinnamonDeleteResult(
    // 메일 삭제가 성공한 메일 Id
    val succeeded: List<String> = emptyList(),
    // 메일 삭제가 실패한 메일 Id
    val failed: List<String> = emptyList()
) : BaseResponse()
