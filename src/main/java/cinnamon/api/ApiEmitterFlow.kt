/*
 * Runs an API call through ApiRequester as a coroutine body and passes the outcome to an RxJava
 * SingleEmitter, so a suspend request can back a Single.
 */
package cinnamon.api

import api.ApiRequester
import app.error.MessageException
import app.folder.RxHelper
import kotlinx.coroutines.CoroutineScope
import net.daum.android.mail.legacy.model.Account

internal class ApiEmitterFlow<T>(
    private val account: Account?,
    private val tag: String,
    private val apiCall: suspend (String, String) -> T,
    private val fallback: (() -> Unit)?,
    private val errorProcess: (Account) -> Unit,
    private val emitter: io.reactivex.SingleEmitter<T>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val response =
                ApiRequester.request<T>(account, tag, apiCall, fallback, errorProcess)
            // A null response is sent as a MessageException error instead of a value.
            if (response != null) {
                emitter.onSuccess(response)
            } else {
                RxHelper.errorSingleIfActive(emitter, MessageException())
            }
        } catch (t: Throwable) {
            RxHelper.errorSingleIfActive(emitter, t)
        }
    }
}
