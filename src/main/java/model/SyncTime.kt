package model

/**
 * One timed line of the test screen's log scan: [first] the label (what ran, with its date and
 * weekday text), [second] the time in millis (TestActivity.parseSyncTime builds it; SyncLogAnalyzer
 * files [second] under [first]).
 */
data class SyncTime(@JvmField val first: String, @JvmField val second: Long)
