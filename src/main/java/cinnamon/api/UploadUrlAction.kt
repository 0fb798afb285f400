/*
 * Request body for ApiRequester that asks the account's Cinnamon client for an upload URL and
 * returns the Response without throwing on HTTP errors. A 405 leads to one OPTIONS call and one
 * repeat of the request. Other failures are reported through Logger2.reportError, except 401,
 * which is only returned to the caller.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import app.ui.model.ApiException
import java.net.HttpURLConnection
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadRequestParam
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

/**
 * Logs the start, requests an upload URL and returns the response. On 405 it sends OPTIONS
 * and repeats the request, returning the repeated response.
 */
internal class UploadUrlAction(
    private val account: Account,
    private val uploadInfo: UploadRequestInfo
) : suspend (String, String) -> Response<*> {
    override suspend fun invoke(authToken: String, path: String): Response<*> {
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            "[call getUploadUrl] " + account.email + " start:" + uploadInfo
        )
        // Built once and reused, so the repeated request sends the same body.
        val param =
            CinnamonUploadRequestParam.create(uploadInfo)
        var response = (CinnamonClient.getCinnamonInterface(account).getUploadUrl(
            CinnamonClient.headersFor(account, authToken), param
        ).execute()
                )
        // There is only one retry: a second 405 is returned as it is and is not reported.
        if (response.raw().code == HttpURLConnection.HTTP_BAD_METHOD) {
            // Send OPTIONS and repeat the request; the repeated response is the one returned
            Logger2.error("need options")
            // The OPTIONS response is discarded; only the outcome of the repeated request is used.
            CinnamonClient.getCinnamonInterface(account).options(CinnamonClient.headersFor(account, authToken))
                .execute()
            response = CinnamonClient.getCinnamonInterface(account).getUploadUrl(
                CinnamonClient.headersFor(account, authToken), param
            ).execute()
        } else if (!response.raw().isSuccessful) {
            val code = response.raw().code
            // For example, a 500 is reported as "uploadUrl fail (500)", while a 401 is only
            // returned.
            if (code != HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger2.reportError("uploadUrl fail ($code)", ApiException(response.raw().code))
            }
        }
        return response
    }
}
