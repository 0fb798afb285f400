/*
 * Runs a range-bounded search: invoke logs the options, then executeCancellable builds a mode-0
 * SearchViewTask Call for the given IntRange and keyword. It registers that Call with the cancel
 * handle and rejects unsupported accounts, and the Call is executed synchronously. Which endpoint
 * runs depends on searchOption.isDetailSearch().
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.api.CinnamonRequestCancel
import retrofit2.Response
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.search.model.SearchOptionModel

class LunarSearchCall(
    private val account: Account,
    private val searchOption: SearchOptionModel,
    private val cancelRequest: CinnamonRequestCancel,
    private val range: IntRange,
    private val keyword: String
) : suspend (String, String) -> Response<*> {

    override suspend fun invoke(mailPath: String, resBody: String): Response<*> {
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            " [call searchLunarCombined] ${account.email} options:${SearchOptionModel.toUIString(searchOption.option)}"
        )
        return CinnamonMailApi.executeCancellable(account, cancelRequest, SearchViewTask(searchOption, account, mailPath, range, keyword))
            .execute()
    }
}
