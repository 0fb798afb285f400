/*
 * Fallback for observeEvent's onErrorResumeNext: it emits one EVENT_EXCEPTION_IGNORE and never
 * completes.
 */
package app.state

import io.reactivex.ObservableSource
import io.reactivex.Observer

class WebViewEventIgnoreListener : ObservableSource<Any> {
    override fun subscribe(subscriber: Observer<in Any>) {
        subscriber.onNext(LoadEvent.EVENT_EXCEPTION_IGNORE)
    }
}
