/*
 * Runs one read-screen toolbar action on a single message, with the action chosen by the actionId
 * fixed at construction. Each branch logs a task-manager event and wraps the message in a
 * one-element list. It then starts a MessageCommands stream, or a custom save stream for id 4, and
 * composes it with RxHelper.fromContext(activity). The subscription's success and error handlers
 * are built from the activity and owner, and the subscription is returned as the Disposable. The
 * owner's viewModel supplies the folder, its thread-view flag and the account.
 */
package app.mail.loader

import app.notify2.MailNotifier
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.Observable
import android.app.Activity
import app.download.AttachmentDownloader
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import mail.widget.LoadingDialog
import app.command.MessageCommands
import app.folder.ActionCallback
import app.folder.FolderTypes
import app.folder.RxHelper
import app.result.TiaraAnalytics
import mail.sync4.MailHelper
import mail.util.MailUtils
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.SMessage
import io.reactivex.disposables.Disposable

internal class MessageActionHandler(
    private val owner: ReadToolbarHandler,
    private val actionId: Int
) : Function2<Activity, SMessage, Disposable> {
    override fun invoke(activity: Activity, message: SMessage): Disposable {
        // Ids 0 through 6 have their own branch; every other value, negatives included, falls to
        // else.
        when (actionId) {
            0 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_보관")
                val selected: List<SMessage> = listOf(message)
                // The owner's folder thread-view flag is passed along with the one-element list;
                // success and error go to separate result callbacks.
                return MessageCommands.loadRelatedMessages(
                    activity,
                    selected,
                    owner.viewModel.folder.isThreadView
                ).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    Function1Consumer(14, ReadToolbarResultCallback(activity, owner, 0)),
                    Function1Consumer(15, ReadToolbarResultCallback(activity, owner, 1))
                )
            }
            1 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_발송취소")
                // The cancel acts on the sent notice message looked up from the shown message, not
                // on the shown message itself.
                val sentMessage =
                    MailUtils.getSentNotiMessage(message)
                // If no notice is found, the user sees a warning snackbar and
                // DefaultStatusException is thrown, so this branch returns no Disposable and the
                // caller gets the exception.
                if (sentMessage == null) {
                    ActionDispatchHolder.dispatcher
                        .showSnackbarSimple(
                            activity,
                            owner.getStringOrEmpty(R.string.toast_seen_fail_nomessage),
                            MailNotifier.TYPE_WARN
                        )
                    throw DefaultStatusException()
                }
                val selected: List<SMessage> = listOf<SMessage>(sentMessage)
                // Cancel takes the viewModel's account rather than the activity; on success,
                // MessageDialogHandler case 0 queues a confirm snackbar.
                return MessageCommands.cancelSent(selected, owner.viewModel.account).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    Function1Consumer(16, MessageDialogHandler(owner, 0)),
                    Function1Consumer(17, ReadToolbarResultCallback(activity, owner, 2))
                )
            }
            2 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_스팸취소")
                val selected: List<SMessage> = listOf(message)
                return MessageCommands.unspam(activity, selected).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    Function1Consumer(18, ReadToolbarResultCallback(activity, owner, 3)),
                    Function1Consumer(19, ReadToolbarResultCallback(activity, owner, 4))
                )
            }
            3 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_읽음")
                val selected: List<SMessage> = listOf(message)
                // This is the same command as the else branch; only the third argument differs,
                // true here and false there.
                return MessageCommands.loadMessages(activity, selected, true, false).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    Function1Consumer(28, ReadToolbarResultCallback(activity, owner, 10)),
                    Function1Consumer(29, ReadToolbarResultCallback(activity, owner, 11))
                )
            }
            4 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_메일저장")
                // The mail's original source (only mail-API accounts offer this action) is saved
                // as "<subject>.eml" in the download folder, through the download copy of a
                // stream. It is fetched and saved on the mail pool; the result arrives on the
                // main thread.
                val account = owner.viewModel.account
                val selected = Observable.create<Any> { emitter ->
                    val raw = CinnamonClient.callApi(account, CinnamonCallCoroutine(12, account, message.mailId ?: "")::runCall) as String? ?: ""
                    // blockingGet waits inside the emitter for the downloader, so the emitted
                    // value is the finished result; anything thrown here reaches the error
                    // consumer through Observable.create.
                    val saved = AttachmentDownloader.getInstance()
                        .createStreamSource(activity, (message.subject ?: "") + ".eml", raw.byteInputStream(), false)
                        .blockingGet()
                    emitter.onNext(saved)
                    emitter.onComplete()
                }.compose(RxHelper.applyScheudlerObservable<Any>())
                // Only the error consumer does work: the emitted value and completion are ignored,
                // and this observer itself is returned as the Disposable.
                val created = LambdaObserver<Any?>(
                    Functions.emptyConsumer(),
                    ActionConsumer(1, ReadToolbarResultCallback(activity, owner, 12)),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
                // The loading dialog shows as soon as the subscription starts and is hidden when
                // the save ends either way.
                selected.doOnSubscribe(Function1Consumer(20, MessageDialogHandler(owner, 3)))
                    .doFinally { LoadingDialog.hideLoading() }
                    .subscribe(created)
                return created
            }
            5 -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_스팸")
                val selected: List<SMessage> = listOf(message)
                return MessageCommands.spam(activity, selected).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    ActionConsumer(2, ReadToolbarResultCallback(activity, owner, 13)),
                    ActionConsumer(3, ReadToolbarResultCallback(activity, owner, 14))
                )
            }
            6 -> {
                // The trash event carries two attributes: the message's ad-subject flag as text
                // and the folder key of the owner's folder.
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_휴지통", mapOf(
                        "광고메일" to message.isADSubject.toString(),
                        "폴더ID" to FolderTypes.getFolderKey(owner.viewModel.folder)
                    ))
                val selected: List<SMessage> = listOf<SMessage>(message)
                return MessageCommands.moveMessagesAsync(
                    activity,
                    selected,
                    false,
                    true
                ).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    ActionConsumer(4, ReadToolbarResultCallback(activity, owner, 15)),
                    ActionConsumer(5, ReadToolbarResultCallback(activity, owner, 16))
                )
            }
            else -> {
                MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_안읽음")
                val selected: List<SMessage> = listOf(message)
                // This is the same call as case 3 with the third argument false; success and error
                // go through ActionConsumer instead.
                return MessageCommands.loadMessages(activity, selected, false, false).compose(
                    RxHelper.fromContext(activity)
                ).subscribe(
                    ActionConsumer(6, ReadToolbarResultCallback(activity, owner, 17)),
                    ActionConsumer(7, ReadToolbarResultCallback(activity, owner, 18))
                )
            }
        }
    }
}
