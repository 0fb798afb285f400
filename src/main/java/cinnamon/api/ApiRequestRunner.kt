/*
 * Wraps ApiRequester.request as a suspend function of a CoroutineScope so that
 * CinnamonClient.callApi can hand it to runBlocking. The scope is ignored and the untyped result
 * is returned as it is.
 */
package cinnamon.api

import api.ApiRequester
import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account

internal class ApiRequestRunner(
    private val account: Account?,
    private val tag: String,
    private val apiCall: suspend (String, String) -> Any?,
    private val fallback: (() -> Unit)?,
    private val errorProcess: ((Account) -> Unit)?
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        return ApiRequester.request<Any?>(account, tag, apiCall, fallback, errorProcess)
    }
}
