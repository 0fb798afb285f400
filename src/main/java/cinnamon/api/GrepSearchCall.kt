/*
 * Runs a combined search as a callApi-shaped suspending function and logs the search options
 * first. executeCancellable then builds a SearchCall, registers it with the cancel handle and
 * refuses unsupported accounts with IllegalArgumentException. The returned Call is executed
 * synchronously, and the second string argument is not read.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.api.CinnamonRequestCancel
import retrofit2.Response
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.search.model.SearchOptionModel

class GrepSearchCall(
    private val account: Account,
    private val searchOption: SearchOptionModel,
    private val cancelRequest: CinnamonRequestCancel,
    private val keyword: String,
    private val start: String
) : suspend (String, String) -> Response<*> {

    override suspend fun invoke(mailPath: String, resBody: String) : Response<*> {
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            " [call searchGrepCombined] " + account.email + " options:" + SearchOptionModel.toUIString(
                searchOption.option
            )
        )
        return CinnamonMailApi.executeCancellable(account, cancelRequest, SearchCall(searchOption, account, mailPath, keyword, start))
            .execute()
    }
}
