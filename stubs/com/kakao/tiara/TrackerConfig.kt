// Stand-in for the Tiara analytics SDK's tracker configuration (the SDK is not served): plain values the app fills
// in. There is no SDK state to push them to, so apply*() and save() only mark the configuration as applied/saved.
package com.kakao.tiara

class TrackerConfig {
    var sessionTimeout: Int = 0
    var version: Int = 0
    var testMode: Boolean = false
    var autoFlush: Boolean = false
    var flushIntervalSeconds: Int = 0
    var flushCount: Int = 0
    var deployment: String? = null
    var userId: String? = null
    var accountId: String? = null
    var adId: String? = null
    var appKey: String? = null
    var extra: Map<String, String>? = null
    var limitAdTracking: Boolean? = null

    /** True once the values were saved with [save]. */
    var saved: Boolean = false
        private set

    fun applyLimitAdTracking() {}

    fun applyAdId() {}

    fun applyUser() {}

    fun save() {
        saved = true
    }
}
