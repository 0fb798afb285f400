// Stand-in for the Tiara analytics SDK's tracker (the SDK is not served): it keeps the most recent tracked events in
// memory and sends nothing.
package com.kakao.tiara

class TiaraTracker(val config: TrackerConfig) {
    private val events = ArrayDeque<TiaraEvent>()

    fun track(event: TiaraEvent) {
        synchronized(events) {
            if (events.size >= MAX_EVENTS) {
                events.removeFirst()
            }
            events.addLast(event)
        }
    }

    /** Sends the queued events: the stand-in sends nothing, so there is nothing to do. */
    fun flush() {
    }

    /** The events tracked so far, oldest first (at most the last 100). */
    fun trackedEvents(): List<TiaraEvent> = synchronized(events) { events.toList() }

    companion object {
        private const val MAX_EVENTS = 100
    }
}
