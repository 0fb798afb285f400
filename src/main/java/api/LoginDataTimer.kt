/*
 * Times one ApiRequester.execute call for the account and emits its result to the collector,
 * warning when the call takes over a second. The caller's shared refs carry a login-cookie
 * failure: a nonzero cookieTimeRef makes this call log how long recovery took, then reset both
 * refs so the next collect stays silent.
 */
package api

import app.ui.Logger2
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account
import app.util3.i_2

// flow {} 대체
class LoginDataTimer(val caller: String, val account: Account?, val cookieTimeRef: Ref.LongRef, val cookieValueRef: Ref.ObjectRef<String?>, val loader: Function3<Any?, Any?, Continuation<Any?>?, Any?>, val provider: Function0<Any?>) {
    suspend fun collect(flowCollector: i_2) {
        val startTime = System.currentTimeMillis()
        flowCollector.b(ApiRequester.execute(account, loader, provider))
        val endTime = System.currentTimeMillis()
        val caller = caller
        val elapsedTime = endTime - startTime
        // The check is strictly greater, so a 1500 ms call is logged and a call of exactly 1000 ms
        // is not.
        if (elapsedTime > 1000L) {
            val logTag = "API_Common"
            val logMessage = "caller=" + caller + " getLoginData(" + account?.accountType + ") calltime=" + elapsedTime + " thread=" + Thread.currentThread().id + " pri=" + Thread.currentThread().priority
            Logger2.warn(logTag, logMessage)
        }

        // 로그인 쿠키가 재발급되면 로그에 표시
        if (cookieTimeRef.element != 0L) {
            val logTag2 = "API_Common"
            // The masked id is null when there is no account or no incoming user id, and it then
            // prints as "null".
            val maskedId = if (account == null) {
                null
            } else {
                account.incomingUserid?.let { userId ->
                    Logger2.maskEmail(userId)
                }
            }
            // 초
            val recoverInterval = (System.currentTimeMillis() - cookieTimeRef.element) / 1000L
            val logMessage2 = "caller=$caller Login cookie is recovered $maskedId (${recoverInterval}s error:${cookieValueRef.element}"
            Logger2.warn(logTag2, logMessage2)
            cookieTimeRef.element = 0L
            cookieValueRef.element = ""
        }
    }
}
