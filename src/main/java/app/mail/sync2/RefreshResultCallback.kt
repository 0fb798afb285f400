package app.mail.sync2

import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * Passes each refresh event of the list to handler; once the handler answers true (the refresh is
 * over: the server sync finished or failed), the subscription held in subscriptionRef is
 * disposed. Before the subscription is stored the holder is empty and nothing is disposed.
 */
class RefreshResultCallback(
    private val subscriptionRef: Ref.ObjectRef<Any?>,
    private val handler: (Any?) -> Any?,
) : (Any?) -> Any? {

    override fun invoke(event: Any?): Any? {
        if (handler(event) == true) {
            (subscriptionRef.element as Disposable?)?.dispose()
        }
        return Unit
    }
}
