/*
 * Response model pairing a version string with a commit identifier, built on BaseResponse.
 */
package net.daum.android.mail.command.cinnamon.model

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonVersion(
    val version: String,
    val commit: String,
) : BaseResponse()
