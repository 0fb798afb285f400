/*
 * Loads one message into a ReadFragment by building and subscribing a single Rx chain. The chain
 * runs an optional cleanup download, a start hook, a short delay, a LoadFlagFunction step that
 * receives the refresh flag, and then the filtered-body stream from MailLoadHandler. Results and
 * errors reach the fragment as events through postEvent, which feeds viewModel.eventSubject.
 * MailLoadHandler and SpamCheckHandler call back into this loader for logging, event posting and
 * the skipTiaraEvent flag.
 */
package app.mail.loader

import android.util.Log
import android.content.Context
import app.command.DownloadMessageCommand
import app.common.LoadFlagFunction
import app.folder.ActionCallback
import app.folder.AppUtils
import app.mail.folder.FunctionAdapter
import app.folder.RxHelper
import app.mail.util2.MailUtils
import app.read2.ReadEvent
import app.download4.ActionLambda
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.executor.ThreadPools
import mail.read.ReadFragment
import mail.read.ReadViewModel
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.SMessage
import java.util.concurrent.TimeUnit
import io.reactivex.internal.functions.Functions
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class MailLoader(
    val fragment: ReadFragment,
    val viewModel: ReadViewModel,
) {
    var pendingClean = false
    /** Set when the body is emitted (SpamCheckHandler kind 4); the message check then sends no read analytics event. */
    var skipTiaraEvent = false
    val context: Context = fragment.requireContext()
    val tag: String = fragment.logPrefix

    fun load(fragment: ReadFragment, loadMessage: SMessage, cleanData: Boolean, refresh: Boolean) {
        // cleanMailData
        log("cleanMailData cleanData=$cleanData")
        // With cleanData set, the message first runs through DownloadMessageCommand on its
        // account's own thread pool, and ActionLambda is notified of the result. Otherwise the
        // given message is passed on unchanged.
        val stepBegin = if (cleanData) {
            // cleanMessageData
            Logger2.printLog(Log.INFO, "MessageCommand", "cleanMessageData")
            val cleaned = Single.create(DownloadMessageCommand(0, context, loadMessage)).map { it as SMessage }
                .compose(RxHelper.fromScheduler(Schedulers.from(ThreadPools.getAccountPool(MailUtils.getMessageAccount(loadMessage)))))
            cleaned.doOnSuccess(Function1Consumer(2, ActionLambda(fragment, 1)))
        } else {
            io.reactivex.Single.just(loadMessage)
        }

        val started = stepBegin.doOnSubscribe(Function1Consumer(29, MailLoadHandler(this, fragment, 0)))
        // Delay example: the current page waits 1 ms and any other page waits 300 ms on the
        // computation scheduler. An off-screen page therefore starts loading about 300 ms after
        // subscription.
        val delay = if (fragment.isCurrentPage()) 1L else 300L
        val scheduler = Schedulers.computation()
        val delayed = started.delay(delay, TimeUnit.MILLISECONDS, scheduler)
        // LoadFlagFunction is given refresh and maps the message to the Single whose result
        // reaches MailLoadHandler kind 2. Both casts are unchecked.
        val mapped = delayed.flatMap(FunctionAdapter(28, LoadFlagFunction(2, this, refresh)) as io.reactivex.functions.Function<SMessage, Single<SMessage>>)
        val body = mapped.flatMapObservable(FunctionAdapter(29, MailLoadHandler(this, fragment, 2)) as io.reactivex.functions.Function<SMessage, io.reactivex.Observable<Any?>>)
        val observable = body.doOnComplete(ActionCallback(this, 15))

        // Each body emission goes to SpamCheckHandler kind 4. Any error in the chain goes to
        // MailLoadHandler kind 3, which falls to its error branch.
        observable.subscribe(
            Function1Consumer(0, SpamCheckHandler(this, 4)),
            Function1Consumer(1, MailLoadHandler(this, fragment, 3)),
            // The end of the chain is already logged by doOnComplete above.
            Functions.EMPTY_ACTION,
        )
    }

    /**
     * An analytics event is sent with ad-mail status, the attachment view mode and whether the
     * message has attachments. The message is then loaded with no cleanup and no refresh.
     */
    fun loadWithTracking(fragment: ReadFragment, message: SMessage) {
        MailHelper.getTaskManager().sendEvent(fragment.activity, "읽기_선택", mapOf(
                "광고메일" to message.isADSubject.toString(),
                "첨부_뷰" to AppUtils.getAttachViewMode(context).name,
                "첨부_여부" to (message.attachmentCount > 0).toString()
            ))
        load(fragment, message, false, false)
    }

    /**
     * Each line carries the fragment's log prefix, so logs from different read pages can be told
     * apart.
     */
    fun log(msg: String) {
        Logger2.info(TAG, "${tag}[MailLoader] $msg")
    }

    fun postEvent(event: ReadEvent) {
        viewModel.eventSubject.onNext(event)
    }

    companion object {
        private const val TAG = "MailLoader"
    }
}
