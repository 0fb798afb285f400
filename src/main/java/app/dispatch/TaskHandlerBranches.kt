package app.dispatch

import listing.ItemLoader
import listing.ListLoader
import mailaccess.MailGetter
import app.folder.RxHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * The kinds of [TaskHandler] that nothing in the program creates (the Single else branch on a
 * MailGetter; the Observable page loads 23 and else on ListLoader / ItemLoader), whose classes no
 * file holds; moved here unchanged.
 */
class TaskHandlerBranches(val `payload`: Any?, val `kind`: Int) : SingleOnSubscribe<String>, ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<String>) {
        when (kind) {
            else -> {
                val getter = payload as MailGetter
                try {
                    // Only javax.mail.MessagingException is routed to the emitter as an error. Other exceptions
                    // propagate out of subscribe.
                    emitter.onSuccess(getter.get() as String)
                } catch (e: javax.mail.MessagingException) {
                    RxHelper.errorSingleIfActive(emitter, e)
                }
            }
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            23 -> {
                payload as ListLoader
                // Emits the first page, starting at 0 with a null argument, then ends the stream
                // after that single item.
                emitter.onNext(ListLoader.loadPage(0, null))
                emitter.onComplete()
            }
            else -> {
                val loader = payload as ItemLoader
                // Emits a single load of 300 with an empty string, then completes.
                emitter.onNext(loader.load(300, ""))
                emitter.onComplete()
            }
        }
    }
}
