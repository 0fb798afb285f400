package app.folder

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.functions.Action
import java.io.Closeable

/**
 * A callback whose work is chosen by kind:
 * 7 completes the payload observer (the sync callback of UISyncManager),
 * 15 logs the end of the read screen's load chain (MailLoader),
 * 22 closes the payload stream once the download stream ends (EmlStreamSaver).
 * Built from a scheduler (RxHelper.fromMailPoolCompletable) it subscribes a Completable on it.
 */
class ActionCallback(private val payload: Any?, private val kind: Int) : Action, CompletableTransformer {

    constructor(scheduler: Scheduler) : this(scheduler, -1)

    override fun run() {
        when (kind) {
            7 -> (payload as Observer<*>).onComplete()
            // The read screen's load chain has completed (MailLoader.load's doOnComplete).
            15 -> (payload as app.mail.loader.MailLoader).log("complete load")
            22 -> (payload as Closeable).close()
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }

    override fun apply(upstream: Completable): CompletableSource = upstream.subscribeOn(payload as Scheduler)
}
