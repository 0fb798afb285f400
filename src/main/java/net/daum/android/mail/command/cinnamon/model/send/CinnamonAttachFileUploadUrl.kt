/*
 * Holds five strings for an uploaded attachment (path, image, original, download and info), each
 * empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonAttachFileUploadUrl(
    val path: String = "",
    val image: String = "",
    val original: String = "",
    val download: String = "",
    val info: String = ""
) : BaseResponse()
