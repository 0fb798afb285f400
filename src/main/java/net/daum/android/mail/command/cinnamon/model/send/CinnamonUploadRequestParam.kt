/*
 * Carries an upload's attachment index, composer id and file name. create copies these from an
 * UploadRequestInfo, using its name as the filename.
 */
package net.daum.android.mail.command.cinnamon.model.send

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonUploadRequestParam(
    val attachIndex: String,
    val composerId: String,
    val filename: String
) : BaseResponse() {

    companion object {
        fun create(info: UploadRequestInfo): CinnamonUploadRequestParam {
            return CinnamonUploadRequestParam(info.attachIndex, info.composerId, info.name)
        }
    }
}
