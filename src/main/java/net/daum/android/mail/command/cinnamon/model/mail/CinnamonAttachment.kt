/*
 * Response model for one mail attachment: name, MIME type, id and size.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonAttachment(
    val name: String = "",
    val mimeType: String = "",
    val aid: String = "",
    val size: Long = 0
) : BaseResponse()
