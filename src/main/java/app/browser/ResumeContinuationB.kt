/*
 * Keeps the resumed value in result, sets label's top bit, and calls owner.execute(null) again.
 */
package app.browser

import app.coroutine.SuspendOwner

class ResumeContinuationB(val owner: SuspendOwner) {
    var label: Int = 0
    var result: Any? = null
    suspend fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Integer.MIN_VALUE
        return owner.execute(null)
    }
}
