/*
 * Holds an upload URL and file name. isValid is true only when both are non-null.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonUploadUrl(
    val uploadUrl: String? = null,
    val filename: String? = null) : BaseResponse() {

    fun isValid() : Boolean {
        return uploadUrl != null && filename != null
    }
}
