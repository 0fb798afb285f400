package app.state

import vc.r_2
import vc.s_2

class WebViewEventIgnoreListener : r_2 {
    override fun d(subscriber: s_2) {
        // Every subscriber gets EVENT_EXCEPTION_IGNORE. observeEvent passes this into its event
        // chain.
        subscriber.e(WebViewStateEvent.EVENT_EXCEPTION_IGNORE)
    }
}
