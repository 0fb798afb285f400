/*
 * Splits a cancel-send reply into succeeded and failed string lists, each empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonCancelSendResult(
    val succeeded: List<String> = emptyList(),
    val failed: List<String> = emptyList(),
) : BaseResponse()
