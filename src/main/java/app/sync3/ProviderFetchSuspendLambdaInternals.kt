@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync3

/**
 * ProviderFetchSuspendLambda's modes 0 (config plus block) and 1 (no arguments), moved here
 * unchanged: they reach only library internals and nothing in the program creates them (the
 * program creates the filename form, mode 2, only).
 */
class ProviderFetchSuspendLambdaInternals private constructor(
    private val mode: Int
) : suspend (Any?, Any?) -> Any? {
    private var receiver: Any? = null
    private var payload: Any? = null

    constructor(config: ApiConfig, block: suspend (ChoiceCallback) -> Any?) : this(0) {
        receiver = config
        payload = block
    }

    constructor() : this(1)

    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return when (mode) {
            0 -> {
                val callback = (receiver as ApiConfig).callback
                @Suppress("UNCHECKED_CAST")
                val block = payload as suspend (ChoiceCallback) -> Any?
                block(callback)
                // The block's own result is discarded.
                Unit
            }
            else -> {
                val previous = first as q4.t0_2
                val next = second as q4.t0_2
                (previous.b.e as vd.q1_2).c(null)
                next
            }
        }
    }
}
