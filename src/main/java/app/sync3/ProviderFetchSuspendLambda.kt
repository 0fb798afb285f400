@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync3

import cinnamon.api.CinnamonClient
import app.ui.Logger2

/**
 * Each public constructor fixes the mode. Config plus block gives 0, no arguments gives 1, and a
 * filename gives 2.
 */
class ProviderFetchSuspendLambda private constructor(
    private val mode: Int
) : suspend (Any?, Any?) -> Any? {
    private var receiver: Any? = null
    private var payload: Any? = null

    constructor(config: ApiConfig, block: suspend (ChoiceCallback) -> Any?) : this(0) {
        receiver = config
        payload = block
    }

    constructor(filename: String) : this(2) {
        payload = filename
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
            1 -> {
                val previous = first as q4.t0_2
                val next = second as q4.t0_2
                (previous.b.e as vd.q1_2).c(null)
                next
            }
            else -> {
                // The filename is only logged. The request depends on ifModifiedSince alone.
                val ifModifiedSince = second as String
                Logger2.printLog(
                    4,
                    "CinnamonAPI",
                    r2.c_2.k(" [call getImapProviderProfile] filename:", payload as String, " ifModifiedSince:", ifModifiedSince)
                )
                // The response is returned unprocessed, and anything execute throws reaches the
                // caller.
                val response: Any = CinnamonClient.cinnamonApi.getImapProviderProfile(ifModifiedSince).execute()
                response
            }
        }
    }
}
