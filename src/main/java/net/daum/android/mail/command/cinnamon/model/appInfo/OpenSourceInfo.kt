package net.daum.android.mail.command.cinnamon.model.appInfo

import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

/**
 * Every field has a default, so this can be built with no arguments.
 */
data class OpenSourceInfo
constructor(
        @c_2("targetVersionCode")
        val targetVersionCode: Long = 0,
        @c_2("opensourceUrl")
        val opensourceUrl: String = "") : BaseResponse()
