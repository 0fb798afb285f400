/*
 * Predicate function. Types 0 to 2 return true only when the value is exactly Boolean true, so
 * null and false give false. Any other type casts the value to Throwable and tests for
 * UndeliverableException, throwing on any other input.
 */
package app.mail.sync2

import io.reactivex.exceptions.UndeliverableException

class ResultPredicate(val type: Int) : (Any?) -> Any {

    fun isTrue(resultBoolean: Boolean?): Boolean = resultBoolean == true

    override fun invoke(it: Any?): Any = when (type) {
        0 -> isTrue(it as Boolean?)
        1 -> isTrue(it as Boolean?)
        2 -> isTrue(it as Boolean?)
        else -> (it as Throwable) is UndeliverableException
    }

    companion object {
        val IS_TRUE_FIRST: ResultPredicate = ResultPredicate(0)
        val IS_TRUE_SECOND: ResultPredicate = ResultPredicate(1)
        val IS_TRUE_THIRD: ResultPredicate = ResultPredicate(2)
        val IS_RX_EXCEPTION: ResultPredicate = ResultPredicate(3)
    }

}
