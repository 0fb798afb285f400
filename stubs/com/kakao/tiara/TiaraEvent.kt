// Stand-in for the Tiara analytics SDK's event builder (the SDK is not served): it collects the event's fields and
// track() hands it to its tracker, which keeps it in memory; nothing is sent.
package com.kakao.tiara

import com.kakao.tiara.data.Click

/** [type] is 1 for an event and 2 for a page view. */
class TiaraEvent(val tracker: TiaraTracker, val actionName: String, val type: Int) {
    var page: String? = null
        private set
    var section: String? = null
        private set
    var customProps: Map<String, String> = emptyMap()
        private set
    var click: Click? = null
        private set

    fun page(page: String?): TiaraEvent = apply { this.page = page }

    fun section(section: String?): TiaraEvent = apply { this.section = section }

    fun customProps(props: Map<String, String>?): TiaraEvent = apply { this.customProps = props?.toMap() ?: emptyMap() }

    fun click(click: Click?): TiaraEvent = apply { this.click = click }

    fun track() {
        tracker.track(this)
    }
}
