/*
 * Defers an ApiWrapper.wrap call by capturing all its arguments in a CoroutineScope-receiver
 * lambda. Nothing runs until a coroutine builder invokes it, and the lambda yields wrap's result
 * typed as Any?.
 */
package net.daum.android.mail.command.cinnamon.api

import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

fun blockCoroutineWithCinnamonCallLambda(
    account: Account,
    caller: String?,
    apiCall: suspend (String, String) -> Response<*>,
    ifModifiedSinceKeyGetter: (() -> String?)?,
    commonErrorProcess: (Throwable) -> Unit
): suspend CoroutineScope.() -> Any? = {
    net.daum.android.mail.command.cinnamon.api.ApiWrapper.wrap(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess)
}
