package net.daum.android.mail.command.cinnamon.api

import exception.NullResultException
import jd.z_2
import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response
import rx.EmitterUtils
import wd.a_2

fun <T : Any> singleCoroutineLambda(
    account: Account,
    caller: String?,
    apiCall: suspend (String, String) -> Response<T>,
    ifModifiedSinceKeyGetter: (() -> String?)?,
    commonErrorProcess: (Throwable) -> Unit,
    emitter: z_2<T>
): suspend CoroutineScope.() -> Unit = {
    try {
        // A null result becomes a NullResultException, so the emitter always gets either a value
        // or an error.
        net.daum.android.mail.command.cinnamon.api.ApiWrapper.wrap(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess)?.let {
            (emitter as a_2<T>).b(it)
        } ?: EmitterUtils.emitError(emitter, NullResultException())
    } catch (e: Throwable) {
        // Any throw, from wrap or from emitting, goes to the emitter instead of escaping.
        EmitterUtils.emitError(emitter, e)
    }
}
