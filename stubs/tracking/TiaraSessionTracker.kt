// Stand-in for the Tiara analytics SDK (its session); the SDK is not served, nothing is sent.
package tracking

class TiaraSessionTracker {
    lateinit var ids: TiaraIds
    lateinit var client: TiaraHolder
    var timeoutMillis = 0L
    var startTime = 0L
    var ended = false
}
