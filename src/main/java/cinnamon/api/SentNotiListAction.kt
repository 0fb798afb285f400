/*
 * Request body for ApiRequester that logs and then synchronously fetches one page of the account's
 * sentnoti list, of count entries from start. It uses the client and headers chosen for that
 * account, and path is not used.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

internal class SentNotiListAction(
    private val account: Account,
    private val start: Int,
    private val count: Int
) : suspend (String, String) -> Response<*> {
    override suspend fun invoke(authToken: String, path: String): Response<*> {
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            "[call sentnoti list] " + account.email + " start:" + start + " count:" + count
        )
        return (CinnamonClient.getCinnamonInterface(account).getSentNotiList(
            CinnamonClient.headersFor(account, authToken), start, count
        ).execute())
    }
}
