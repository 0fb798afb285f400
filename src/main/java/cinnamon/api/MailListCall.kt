/*
 * Fetches one page of a folder's mail list: invoke logs the folder and paging values, then
 * executes getMailList synchronously with headers built from the account and the first argument.
 * CinnamonMailApi.getMailList hands this object to callApi and casts the result.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import retrofit2.Response
import net.daum.android.mail.legacy.model.Account

class MailListCall(
    private val account: Account,
    private val folderId: String,
    private val start: Int,
    private val count: Int,
) : suspend (String, String) -> Response<*> {

    override suspend fun invoke(mailPath: String, resBody: String): Response<*> {
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            "[call message list] " + account.email + " folderId:" + folderId + " start:" + start + " count:" + count
        )

        return CinnamonClient.getCinnamonInterface(account).getMailList(
            CinnamonClient.headersFor(account, mailPath),
            folderId,
            start,
            count
        ).execute()
    }

}
