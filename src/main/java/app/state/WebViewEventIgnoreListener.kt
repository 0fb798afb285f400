package app.state

import io.reactivex.ObservableSource
import io.reactivex.Observer

class WebViewEventIgnoreListener : ObservableSource {
    override fun d(subscriber: Observer) {
        // Every subscriber gets EVENT_EXCEPTION_IGNORE. observeEvent passes this into its event
        // chain.
        subscriber.e(WebViewStateEvent.EVENT_EXCEPTION_IGNORE)
    }
}
