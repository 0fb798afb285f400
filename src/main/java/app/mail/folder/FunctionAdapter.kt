/*
 * Adapts one Kotlin lambda to RxJava's Consumer, Predicate and Function, so one object can serve
 * wherever any of the three is taken. Both fields are fixed at construction, and the object holds
 * no other state. accept drops the callback's result, apply hands it back as is, and test casts it
 * to Boolean. Each call invokes callback exactly once.
 */
package app.mail.folder

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Every branch, including else, passes p0 to callback unchanged, so kind never changes what
 * accept, apply or test do.
 */
class FunctionAdapter(val kind: Int, val callback: (Any?) -> Any?) : Consumer<Any?>,
    Predicate<Any?>, Function<Any?, Any?> {
    /**
     * Whatever callback returns is discarded here, and an exception it throws passes straight to
     * the caller of accept.
     */
    override fun accept(p0: Any?) {
        // Kinds 0 to 28 each have a branch; any other value, such as -1 or 40, reaches else and
        // calls callback the same way.
        when (kind) {
            0 -> callback(p0)
            1 -> callback(p0)
            2 -> callback(p0)
            3 -> callback(p0)
            4 -> callback(p0)
            5 -> callback(p0)
            6 -> callback(p0)
            7 -> callback(p0)
            8 -> callback(p0)
            9 -> callback(p0)
            10 -> callback(p0)
            11 -> callback(p0)
            12 -> callback(p0)
            13 -> callback(p0)
            14 -> callback(p0)
            15 -> callback(p0)
            16 -> callback(p0)
            17 -> callback(p0)
            18 -> callback(p0)
            19 -> callback(p0)
            20 -> callback(p0)
            21 -> callback(p0)
            22 -> callback(p0)
            23 -> callback(p0)
            24 -> callback(p0)
            25 -> callback(p0)
            26 -> callback(p0)
            27 -> callback(p0)
            28 -> callback(p0)
            else -> callback(p0)
        }
    }

    /**
     * Returns whatever callback returns, null included, without any cast.
     */
    override fun apply(p0: Any): Any? {
        // Kinds 3, 5, 24 and other odd values up to 21 have no branch here, so they reach else and
        // get the same result.
        return when (kind) {
            0 -> callback(p0)
            1 -> callback(p0)
            2 -> callback(p0)
            4 -> callback(p0)
            6 -> callback(p0)
            8 -> callback(p0)
            10 -> callback(p0)
            12 -> callback(p0)
            14 -> callback(p0)
            16 -> callback(p0)
            18 -> callback(p0)
            20 -> callback(p0)
            22 -> callback(p0)
            23 -> callback(p0)
            25 -> callback(p0)
            26 -> callback(p0)
            27 -> callback(p0)
            else -> callback(p0)
        }
    }

    /**
     * A null or non-Boolean result from callback throws at the cast, for every kind.
     */
    override fun test(p0: Any): Boolean {
        // Kinds outside this list, such as 4 or 23, reach else, so kind 4 still casts callback(p0)
        // and returns that Boolean.
        return when (kind) {
            3 -> callback(p0) as Boolean
            5 -> callback(p0) as Boolean
            7 -> callback(p0) as Boolean
            9 -> callback(p0) as Boolean
            11 -> callback(p0) as Boolean
            13 -> callback(p0) as Boolean
            15 -> callback(p0) as Boolean
            17 -> callback(p0) as Boolean
            19 -> callback(p0) as Boolean
            21 -> callback(p0) as Boolean
            24 -> callback(p0) as Boolean
            else -> callback(p0) as Boolean
        }
    }
}
