// Stand-in for the Tiara analytics SDK's tracker settings (the SDK is not served): plain values the app fills in.
package com.kakao.tiara

class TrackerSettings {
    var deployment: String? = null
    var appKey: String? = null
    var flushIntervalSeconds: Int? = null
    var flushCount: Int? = null
}
