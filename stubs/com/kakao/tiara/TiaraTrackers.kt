// Stand-in for the Tiara analytics SDK's tracker registry (the SDK is not served): trackers by name, in memory.
package com.kakao.tiara

import java.util.concurrent.ConcurrentHashMap

class TiaraTrackers private constructor() {
    val trackers: MutableMap<String, TiaraTracker> = ConcurrentHashMap()

    companion object {
        @JvmStatic
        val instance: TiaraTrackers = TiaraTrackers()
    }
}
