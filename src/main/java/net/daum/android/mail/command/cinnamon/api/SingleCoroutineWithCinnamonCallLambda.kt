/*
 * Connects an ApiWrapper.wrap call to an RxJava SingleEmitter: the lambda reports the outcome to
 * the emitter instead of returning it.
 */
package net.daum.android.mail.command.cinnamon.api

import exception.NullResultException
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

fun <T : Any> singleCoroutineLambda(
    account: Account,
    caller: String?,
    apiCall: suspend (String, String) -> Response<T>,
    ifModifiedSinceKeyGetter: (() -> String?)?,
    commonErrorProcess: (Throwable) -> Unit,
    emitter: SingleEmitter<T>
): suspend CoroutineScope.() -> Unit = {
    try {
        // A null result is reported as NullResultException because a Single cannot emit null.
        net.daum.android.mail.command.cinnamon.api.ApiWrapper.wrap(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess)?.let {
            emitter.onSuccess(it)
        } ?: emitter.tryOnError(NullResultException())
    } catch (e: Throwable) {
        // Any throwable, including coroutine cancellation, goes to tryOnError, which drops it if
        // the emitter is already disposed.
        emitter.tryOnError(e)
    }
}
