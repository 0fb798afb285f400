package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

/**
 * Fields missing from the response default to 0 or an empty string.
 */
data class CinnamonUploadResultProperty(
    val version: Int = 0,
    val filename: String = "",
    @c_2("content-type") val contentType: String = "",
    @c_2("state-reason") val stateReason: String = ""
) : BaseResponse()
