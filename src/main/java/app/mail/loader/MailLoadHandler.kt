/*
 * A single Function1 that plays four roles in the Rx chain built by MailLoader.load, picked by
 * kind. Kind 0 runs at subscribe time, kind 2 turns the loaded SMessage into the stream of
 * filtered bodies, kind 1 handles each (FilteringState, body) emission, and any other kind handles
 * errors. Kind 2 installs a kind-1 handler on the stream it returns, so each filtered body becomes
 * a BodyEvent on the view model's event subject. The seen-marking, related-message and spam-URL
 * Singles are subscribed on their own, and the body events never wait for them.
 */
package app.mail.loader

import app.command.MessageInfoEmitter
import app.executor.MailThreadPool
import app.filter.AutoLinkFilter
import app.filter.BigAttachmentFilter
import app.filter.CustomConfirmTagFilter
import app.filter.DetectVhFilter
import app.filter.EmbedBlockFilter
import app.filter.FilteringState
import app.filter.InlineImageFilter
import app.filter.ProtocolRelativeSrcFilter
import app.filter.SentNotiFilter
import app.filter.SignatureFilter
import app.filter.UnsupportedHtmlFilter
import app.filter.ViewportScaleFilter
import app.filter2.FilteringTask
import app.filter2.MailBodyTask
import app.mail.folder.FunctionAdapter
import app.folder.RxHelper
import app.mail.util2.MailUtils
import app.read2.BodyEvent
import app.read2.EventType
import app.read2.LoadErrorEvent
import app.read2.SpamUrlInfo
import app.ui.Logger2
import app.update.EnvManager
import app.util.Extensions
import app.view.animation.maskString
import mail.read.ReadFragment
import mail.read.ReadViewModelHandler
import mail.read.SpamUrlMapper
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage
import java.util.concurrent.TimeUnit
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class MailLoadHandler(
    val loader: MailLoader,
    val fragment: ReadFragment,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // doOnSubscribe
            0 -> {
                // This is hooked with doOnSubscribe ahead of the delay, so the loading indicator
                // shows from the moment the chain is subscribed.
                loader.log("start load")
                fragment.showContentLoading()
                Unit
            }

            // onNext of the filtered body stream
            1 -> { // args: (FilteringState, String)
                // This is an unchecked cast. The stream built in kind 2 must emit
                // Pair<FilteringState, String>, or a ClassCastException is thrown.
                val (state, data) = p1 as Pair<FilteringState, String>

                val eventType: EventType
                // Both states post a BodyEvent with the body text. Only FILTERING_DONE also starts
                // the seen-message and spam-URL side chains.
                when (state) {
                    FilteringState.FILTERING_PRE_DONE -> {
                        loader.log("EVENT_MAIL_BODY_PRE_FILTERING_DONE")
                        eventType = EventType.EVENT_MAIL_BODY_PRE_FILTERING_DONE
                    }

                    FilteringState.FILTERING_DONE -> {
                        // seenMessage
                        val isActiveFragment = fragment.isCurrentPage()
                        // The message is marked seen with a flag for whether this fragment is the
                        // current page. The Single runs under its own subscription, so the event
                        // below is posted without waiting for it.
                        val seen = loader.viewModel.seenMessage(isActiveFragment).doOnSuccess(Function1Consumer(3, SpamCheckHandler(loader, 5)))
                        Extensions.subscribeSingleWithLog(
                            seen,
                            "seen message isActiveFragment: $isActiveFragment",
                        )
                        // checkSpamUrl
                        val viewModel = loader.viewModel
                        // The spam-URL source is chosen here. In debug mode, a body containing the
                        // test URL is flagged directly. A remote lookup runs only when the account
                        // settings support it, both incoming-type checks pass, the message is not
                        // temporarily allowed and MailUtils says a check is needed. Every other
                        // case gives an empty, non-spam SpamUrlInfo.
                        val spamUrlInfo = if (MailApplication.debugForceLog &&
                            data.contains("http://www.spamtest.example")
                        ) {
                            io.reactivex.Single.just(SpamUrlInfo(listOf("http://www.spamtest.example"), true))
                        } else if (viewModel.account.getSettings().isSupportCheckSpamUrl &&
                            !viewModel.account.isIncomingKakaoCinnamon()
                        ) {
                            if (viewModel.account.isIncomingCinnamon() &&
                                !viewModel.tempAllowed &&
                                MailUtils.needsSpamUrlCheck(viewModel.message)
                            ) {
                                val account = viewModel.account
                                val message: SMessage = viewModel.message
                                // Message info is fetched through MessageInfoEmitter on
                                // MailThreadPool. If nothing arrives within 5 seconds, the Single
                                // fails with a timeout. A result is mapped with
                                // SpamUrlMapper.spamMapper.
                                val timed = Single.create(MessageInfoEmitter(account, message, 0))
                                    .timeout(5L, TimeUnit.SECONDS)
                                val poolScheduler = Schedulers.from(MailThreadPool.pool)
                                val scheduled = timed.compose(RxHelper.fromScheduler<Any>(poolScheduler))
                                scheduled.map(FunctionAdapter(25, SpamUrlMapper.spamMapper))
                            } else {
                                io.reactivex.Single.just(SpamUrlInfo(emptyList(), false))
                            }
                        } else {
                            io.reactivex.Single.just(SpamUrlInfo(emptyList(), false))
                        }
                        // doOnSuccess callbacks run in the order they are chained. The view model
                        // is updated with the result first, and the loader's spam handler runs
                        // after it.
                        val updated = spamUrlInfo.doOnSuccess(Function1Consumer(21, ReadViewModelHandler(viewModel, 0)))
                        val checked = updated.doOnSuccess(Function1Consumer(4, SpamCheckHandler(loader, 0)))
                        Extensions.subscribeSingleWithLog(checked, "checkSpamUrl")
                        loader.log("EVENT_MAIL_BODY_FILTERING_DONE")
                        eventType = EventType.EVENT_MAIL_BODY_FILTERING_DONE
                    }
                }
                // One event is posted per emission, so a load that reaches both states posts two
                // BodyEvents.
                loader.postEvent(BodyEvent(eventType, data))
                Unit
            }

            // turns the loaded message into the filtered body stream
            2 -> { // arg: SMessage
                val subject = p1 as SMessage
                // updateRelatedMessage
                val related = loader.viewModel.getRelatedMessage(subject).doOnSuccess(Function1Consumer(5, SpamCheckHandler(loader, 6)))
                Extensions.subscribeSingleWithLog(related, "update related view")
                val displaySubject: String? = subject.subject
                loader.log("loadMailBodyAndDoFiltering ${displaySubject?.maskString()}")

                val viewModel = loader.viewModel
                // The filters are added in this order, and the task replaces whatever task
                // viewModel.readCaches held before.
                val task: MailBodyTask = MailBodyTask(subject, viewModel)
                task.addFilter(SentNotiFilter(viewModel.threadMessages))
                task.addFilter(DetectVhFilter(viewModel))
                task.addFilter(UnsupportedHtmlFilter())
                task.addFilter(AutoLinkFilter())
                task.addFilter(ViewportScaleFilter())
                task.addFilter(SignatureFilter())
                task.addFilter(EmbedBlockFilter())
                task.addFilter(InlineImageFilter(subject))
                task.addFilter(CustomConfirmTagFilter(viewModel.pendingSentNotis))
                task.addFilter(BigAttachmentFilter(subject))
                task.addFilter(ProtocolRelativeSrcFilter())
                viewModel.readCaches = task
                // getFilteredBodyAndUpdateInline
                val scale: Float = when (EnvManager.getInstance().readSize) {
                    2 -> 4f
                    1 -> 2f
                    else -> 1f
                }
                Logger2.verbose(
                    "[mailBody] getFilteredBodyAndUpdateInline downloadInline = true " +
                            "message=${subject.mailId} displaySubject=${subject.getDisplaySubject()}",
                )
                // observeOn moves every later callback, including the kind-1 handler that touches
                // the fragment, onto the Android main thread.
                val filtered = Observable.create(FilteringTask(task, scale))
                    .compose(RxHelper.fromMailPool<Any>())
                    .observeOn(AndroidSchedulers.mainThread())
                // The handler passed here runs when the stream is subscribed, and nothing runs on
                // dispose.
                val withCallback = filtered.doOnLifecycle(Function1Consumer(8, SpamCheckHandler(loader, 3)), Functions.EMPTY_ACTION)
                // The returned Observable becomes the body stream in MailLoader.load through
                // flatMapObservable.
                withCallback.doOnNext(Function1Consumer(9, MailLoadHandler(loader, fragment, 1)))
            }

            // onError
            else -> { // arg: Throwable
                // This is reached from the error consumer of MailLoader.load, and p1 must be a
                // Throwable.
                val err = p1 as Throwable
                Logger2.error("MailLoader", "load mail", err)

                loader.postEvent(LoadErrorEvent(err))
                // LoadErrorEvent has already been posted at this point. A throw from
                // hideContentLoading is logged and swallowed, so the handler still returns Unit.
                try {
                    fragment.hideContentLoading()
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                Unit
            }
        }
    }
}
