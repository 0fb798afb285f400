/*
 * Wraps a two-argument Kotlin function as an RxJava BiPredicate or BiFunction; kind picks the cast
 * applied to the function's result.
 */
package app.folder

import java.io.Serializable

class BinaryPredicateAdapter(
    val kind: Int,
    val function: Function2<Any?, Any?, Any?>
) : io.reactivex.functions.BiPredicate<Any?, Any?>, io.reactivex.functions.BiFunction<Any?, Any?, Serializable> {

    /**
     * Kinds 1 and 2 need an Int first argument and an Int result, and other kinds need a Pair
     * result; any other type throws ClassCastException.
     */
    override fun apply(t: Any, t2: Any): Serializable =
        when (kind) {
            1 -> function.invoke(t as Int, t2) as Int
            2 -> function.invoke(t as Int, t2) as Int
            else -> function.invoke(t, t2) as Pair<*, *>
        }

    override fun test(t: Any, t2: Any): Boolean =
        when (kind) {
            0 -> function.invoke(t, t2) as Boolean
            else -> function.invoke(t, t2) as Boolean
        }
}
