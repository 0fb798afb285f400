/*
 * Holds the state of a suspended AllSyncWorker.syncAccount call, including the worker, account and
 * savedCount fields. On resume, invokeSuspend records the result, sets the label's sign bit and
 * calls syncAccount again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.accounts

import javax.mail.MessagingException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.legacy.model.Account

class AllSyncAccountContinuation(val owner: AllSyncWorker, continuation: Continuation<Any?>?)  :
    ContinuationImpl(continuation) {

    var worker: AllSyncWorker? = null
    var account: Account? = null
    var savedCount: Int = 0
    var result: Any? = null
    var label: Int = 0

    @Throws(MessagingException::class)
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return this.owner.syncAccount(null, this)
    }
}
