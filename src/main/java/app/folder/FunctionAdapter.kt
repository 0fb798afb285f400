package app.folder

import app.ui.Logger2

/**
 * Adapts a function to the Rx callback interfaces (its AdFit Volley error listener part is in
 * FunctionAdapterInternals).
 */
class FunctionAdapter(kind: Int, function: (Any?) -> Any?) : io.reactivex.functions.Consumer<Any?>, io.reactivex.functions.Function<Any?, Any?>, io.reactivex.functions.Predicate<Any?>, io.reactivex.SingleOnSubscribe<Any?> {
    val kind = kind
    val function = function

    override fun accept(p0: Any?) {
        // Every kind, listed or not, calls function(p0) the same way, so kind changes nothing in
        // accept, apply or test.
        when(kind){
            0 -> function(p0)
            1 -> function(p0)
            2 -> function(p0)
            3 -> function(p0)
            4 -> function(p0)
            5 -> function(p0)
            6 -> function(p0)
            7 -> function(p0)
            8 -> function(p0)
            9 -> function(p0)
            10 -> function(p0)
            11 -> function(p0)
            12 -> function(p0)
            13 -> function(p0)
            14 -> function(p0)
            15 -> function(p0)
            16 -> function(p0)
            17 -> function(p0)
            18 -> function(p0)
            19 -> function(p0)
            20 -> function(p0)
            21 -> function(p0)
            22 -> function(p0)
            23 -> function(p0)
            24 -> function(p0)
            25 -> function(p0)
            26 -> function(p0)
            27 -> function(p0)
            28 -> function(p0)

            else -> function(p0)
        }
    }

    /**
     * Returns the function's result uncast; kinds not listed, such as 0, 8, 10 and 11, reach the
     * same call through else.
     */
    override fun apply(p0: Any): Any? {
        when (kind){
            1 -> return function(p0)

            2 -> return function(p0)
            3 -> return function(p0)
            4 -> return function(p0)
            5 -> return function(p0)
            6 -> return function(p0)
            7 -> return function(p0)
            9 -> return function(p0)
            12 -> return function(p0)
            13 -> return function(p0)
            14 -> return function(p0)
            15 -> return function(p0)
            16 -> return function(p0)
            17 -> return function(p0)
            18 -> return function(p0)
            19 -> return function(p0)
            20 -> return function(p0)
            21 -> return function(p0)

            22 -> return function(p0)
            23 -> return function(p0)
            24 -> return function(p0)
            25 -> return function(p0)

            26 -> return function(p0)
            27 -> return function(p0)
            28 -> return function(p0)
            else -> return function(p0)
        }
    }

    /**
     * Any Throwable from function is logged and passed to errorSingleIfActive, so it never
     * propagates to the caller.
     */
    override fun subscribe(emitter: io.reactivex.SingleEmitter<Any?>) {
        try {
            function(emitter)
        } catch (t: Throwable) {
            Logger2.error("", "", t)
            RxHelper.errorSingleIfActive(emitter, t)
        }
    }

    /**
     * The result is cast to Boolean, so a null or non-Boolean result throws.
     */
    override fun test(p0: Any): Boolean {
        when (kind) {
            8 -> return function(p0) as Boolean
            else -> return function(p0) as Boolean
        }
    }
}
