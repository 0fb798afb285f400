/*
 * Holds an attachment-upload reply: an integer result code plus property, file-size and URL parts,
 * each defaulting to an empty instance.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonAttachFileUploadResult(
    val result: Int = 0,
    val property: CinnamonUploadResultProperty = CinnamonUploadResultProperty(),
    val filesize: CinnamonUploadResultFileSize = CinnamonUploadResultFileSize(),
    val url: CinnamonAttachFileUploadUrl = CinnamonAttachFileUploadUrl()) : BaseResponse()
