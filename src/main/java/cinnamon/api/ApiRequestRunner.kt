package cinnamon.api

import api.ApiRequester
import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account

internal class ApiRequestRunner<T>(
    private val account: Account?,
    private val tag: String,
    private val apiCall: suspend (String, String) -> T,
    private val fallback: (() -> Unit)?,
    private val errorProcess: (Account) -> Unit
) : suspend (CoroutineScope) -> T? {
    /**
     * The scope is not used. The result is whatever ApiRequester.request returns, null included.
     */
    override suspend operator fun invoke(scope: CoroutineScope): T? {
        return ApiRequester.request(account, tag, apiCall, fallback, errorProcess)
    }
}
