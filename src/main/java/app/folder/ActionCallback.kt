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
 * 3 closes the payload activity once its account is deleted (ActivityResultHandler),
 * 7 completes the payload observer (the sync callback of UISyncManager),
 * 15 logs the end of the read screen's load chain (MailLoader),
 * 21 runs the sticker panel's done step once its packs are loaded (NewStickerTabLayout),
 * 22 closes the payload stream once the download stream ends (EmlStreamSaver).
 * Built from a scheduler (RxHelper.fromMailPoolCompletable) it subscribes a Completable on it.
 */
class ActionCallback(private val payload: Any?, private val kind: Int) : Action, CompletableTransformer {

    constructor(scheduler: Scheduler) : this(scheduler, -1)

    override fun run() {
        when (kind) {
            // The account was deleted after the withdrawal page: its settings screen closes, as the
            // other account-removal paths do (ActivityResultHandler kind 1).
            3 -> (payload as android.app.Activity).finish()
            7 -> (payload as Observer<*>).onComplete()
            // The read screen's load chain has completed (MailLoader.load's doOnComplete).
            15 -> (payload as app.mail.loader.MailLoader).log("complete load")
            // The sticker packs finished loading (either way): the panel's done step runs on the
            // main thread (NewStickerTabLayout.loadPacks; a null step does nothing).
            21 -> (payload as Runnable?)?.let { AppExecutor.runOnMain(it) }
            22 -> (payload as Closeable).close()
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }

    override fun apply(upstream: Completable): CompletableSource = upstream.subscribeOn(payload as Scheduler)
}
