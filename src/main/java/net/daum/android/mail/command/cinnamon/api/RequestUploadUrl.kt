/*
 * Asks the server for an upload URL for an attachment described by the request info.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadRequestParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response
import app.ui.model.ApiException

suspend fun requestUploadUrl(
    account: Account,
    uploadRequestInfo: UploadRequestInfo,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<CinnamonUploadUrl> {
    Logger2.debug("CinnamonAPI", "[call getUploadUrl] ${account.email} start:$uploadRequestInfo")
    val uploadRequestParam = CinnamonUploadRequestParam.create(uploadRequestInfo)
    // The parameter is built once and reused for the retry below, while a new header is set up for
    // each call.
    val removableConditionUploadRequestParam = CinnamonAPI.setupHeader(account, oAuthAccessToken!!)
    val result = CinnamonAPI.getCinnamonInterface(account)
        .uploadUrl(removableConditionUploadRequestParam, uploadRequestParam)
        .execute()
    // On a 405, an options request is sent and its result ignored, then the upload URL call is
    // tried once more. The retry's response is returned as it is, whatever its code.
    if (result.code() == 405) {
        Logger2.debug("need options")
        CinnamonAPI.getCinnamonInterface(account).uploadUrlOptions(CinnamonAPI.setupHeader(account, oAuthAccessToken!!)).execute()
        return CinnamonAPI.getCinnamonInterface(account).uploadUrl(CinnamonAPI.setupHeader(account, oAuthAccessToken!!), uploadRequestParam).execute()
    } else if (result.isSuccessful.not() && result.code() != 401) {
        Logger2.reportError("uploadUrl fail (${result.code()})", ApiException(result.code()))
    }
    return result
}
