/*
 * Holds the suspended state of ApiRequester.execute: the requester, the captured account and key,
 * the last result and a step label. On resume it stores the result and calls execute again with
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.legacy.model.Account

// ApiRequester.execute() 의 Continuation
class AccountFetchContinuation : ContinuationImpl {
    var owner: ApiRequester? = null
    val repository: ApiRequester
    var account: Account? = null
    var key: String? = null
    var result: Any? = null
    var label: Int = 0

    constructor(requester: ApiRequester, completion: Continuation<Any?>?) : super(completion) {
        this.repository = requester
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting only the sign bit keeps the lower bits of label, which hold the step reached
        // before suspending.
        label = label or Int.MIN_VALUE
        return ApiRequester.execute(
            repository,
            null,
            null,
            null,
            this as Continuation<Any?>
        )
    }
}
