/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer so it can be passed to operators such
 * as doOnSuccess. Each branch of accept, including else, casts action to (Any?) -> Unit and calls
 * it with the argument, so kind selects among branches that behave the same.
 */
package app.mail.loader

/**
 * Holds its kind and action for its whole life; action is stored with erased parameter types, so
 * nothing checks here that it accepts the values it will receive.
 */
class Function1Consumer(@JvmField val kind: Int, @JvmField val action: Function1<*, *>) : io.reactivex.functions.Consumer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun accept(arg: Any?) {
        when (kind) {
            0 -> (action as (Any?) -> Unit)(arg)
            1 -> (action as (Any?) -> Unit)(arg)
            2 -> (action as (Any?) -> Unit)(arg)
            3 -> (action as (Any?) -> Unit)(arg)
            4 -> (action as (Any?) -> Unit)(arg)
            5 -> (action as (Any?) -> Unit)(arg)
            6 -> (action as (Any?) -> Unit)(arg)
            7 -> (action as (Any?) -> Unit)(arg)
            8 -> (action as (Any?) -> Unit)(arg)
            9 -> (action as (Any?) -> Unit)(arg)
            10 -> (action as (Any?) -> Unit)(arg)
            11 -> (action as (Any?) -> Unit)(arg)
            12 -> (action as (Any?) -> Unit)(arg)
            13 -> (action as (Any?) -> Unit)(arg)
            14 -> (action as (Any?) -> Unit)(arg)
            15 -> (action as (Any?) -> Unit)(arg)
            16 -> (action as (Any?) -> Unit)(arg)
            17 -> (action as (Any?) -> Unit)(arg)
            18 -> (action as (Any?) -> Unit)(arg)
            19 -> (action as (Any?) -> Unit)(arg)
            20 -> (action as (Any?) -> Unit)(arg)
            21 -> (action as (Any?) -> Unit)(arg)
            22 -> (action as (Any?) -> Unit)(arg)
            23 -> (action as (Any?) -> Unit)(arg)
            24 -> (action as (Any?) -> Unit)(arg)
            25 -> (action as (Any?) -> Unit)(arg)
            26 -> (action as (Any?) -> Unit)(arg)
            27 -> (action as (Any?) -> Unit)(arg)
            28 -> (action as (Any?) -> Unit)(arg)
            else -> (action as (Any?) -> Unit)(arg)
        }
    }
}
