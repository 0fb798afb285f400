/*
 * Runs one of several unrelated actions, chosen by caseId, on the three values held in first,
 * second and third, whose types depend on the case. invoke takes the single argument: cases 13 and
 * 15 pass it to runWithCallback as a completion function, and cases 7 and 22 pass it to onResult
 * as a success flag. Cases 8 and 16 return a reactive task that is not subscribed yet. Case 9
 * returns an address group item, and case 10 returns a Boolean. Cases 11, 19 and 21 do their work
 * in place and return Unit. A caseId with no branch does nothing and returns Unit.
 */
package callbacks

import accounts.AccountManager
import actions.FunctionAction
import activities.BaseMailActivity
import activities.WriteLaunchActivity
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.daum.android.mail.write.model.AttachmentItem
import common.ActivityCallback
import common.ActivityUtils
import common.FunctionConsumer
import app.folder.RxHelper
import common.WriteCallback
import compat.ResourceColors
import contacts.AddressBookCommands
import extensions.ExtensionLocator
import fromview.AddressResultHandler
import handlers.PairHandler
import imap.ImapSession
import java.util.concurrent.TimeUnit
import jobs.BackgroundRunner
import lambdas.PairLambda
import app.ui.Logger2
import account.AccountManager2
import app.result.TiaraAnalytics
import app.command.MessageCommands
import mail.widget.SwitchState
import app.util.Extensions as AppExtensions
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddress
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddressGroup
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.base.SFolder
import notibuilders.CancelSendingNotificationBuilder
import notifier.NotificationPoster
import operators.CreateOperator
import operators.FinallyOperator
import operators.PeekOperator
import presets.PresetAction
import presets.PresetListener
import push.PushTokenRegistrar
import reactive.SingleTask
import readviews.AttachmentViewBinder
import runtime.MutableValue
import rx.ActionCompletable
import sending.SendTask
import sendcommands.SendCommandAction
import services.Services
import app.view.animation.Extensions
import strings.MailText
import sync.SyncScheduler
import tasks.TripleTask
import text.TextHelpers
import toolkit.Toolkit
import utils.Dimens
import utils.FileSizes

/**
 * The kinds of [DispatchLambda] that nothing in the program creates: app code of the older build
 * (7/22 login result, 8 account deletion task, 9 address group item, 10 send cancel check, 11 row
 * insert, 13/15 star and preset callbacks, 16 folder task, 19 attachment
 * name/size row, 21 IMAP append), whose classes no file holds; moved here unchanged.
 */
class DispatchLambdaBranches(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val caseId: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Only cases 13 and 15 act. In both, function is the caller's completion callback and is
     * handed on to the work that case starts, not run here.
     */
    fun runWithCallback(function: Function0<Unit>) {
        val on = SwitchState.ON
        when (caseId) {
            13 -> {
                val message = first as SMessage
                // Toggles the star: a mail already marked important gets OFF, any other mail gets
                // ON.
                val starState = if (!message.isImportant) on else SwitchState.OFF
                val activity = second as Activity
                // The tracked event name depends only on whether the new state is ON.
                TiaraAnalytics.shared.value.trackEvent(activity, if (starState == on) "프롬뷰_중요메일_설정" else "프롬뷰_중요메일_해제", null
                )
                val update = MessageCommands.starMessage(activity, message, starState)
                val activityCallback = ActivityCallback(activity, 3)
                val activityConsumer = FunctionConsumer(25, activityCallback)
                // The chain is built in stages: the star update, then a consumer bound to the
                // activity, then a consumer updating the MutableValue in third, and finally the
                // FinallyOperator that carries the caller's function.
                val afterUpdate = PeekOperator(update, activityConsumer, 0)
                val stateUpdater = androidx.compose.ui.platform.m0_2(third as MutableValue, 2)
                val stateConsumer = FunctionConsumer(26, stateUpdater)
                val afterState = PeekOperator(afterUpdate, stateConsumer, 2)
                val finishAction = FunctionAction(2, function)
                val finished = FinallyOperator(afterState, finishAction, 0)
                // Nothing in the chain runs until this subscription. Errors are logged under the
                // tag "star|from".
                AppExtensions.subscribeSingleWithLog(finished, "star|from")
            }
            15 -> {
                val activity = first as BaseMailActivity
                // The preset from second and the listener from third are wrapped in one
                // PresetAction, which is wrapped again in an outer PresetAction for the same
                // activity.
                val action = PresetAction(activity, PresetAction(activity, second as AccountPreset, third as PresetListener))
                // The same function and action are passed to both the handler and the lambda that
                // BackgroundRunner receives.
                BackgroundRunner.run(activity, null, PairHandler(12, function, action), PairLambda(25, function, action))
            }
        }
    }

    /**
     * Case 7 handles the result of adding an account. The else branch serves every other caseId,
     * which in invoke means case 22.
     */
    fun onResult(success: Boolean) {
        when (caseId) {
            7 -> {
                if (!success) {
                    // A failed login removes the account that was just created, so it does not
                    // stay half set up.
                    AppExtensions.subscribeWithLog(
                        AccountManager2.instance.deleteAccount(first as Context, second as Account),
                        "delete account when create failed"
                    )
                } else {
                    // On success, push tokens are registered for this account alone, and a sync is
                    // scheduled for its id.
                    val registrar: PushTokenRegistrar = Services.pushTokenRegistrar()
                    val account = second as Account
                    AppExtensions.subscribeWithLog(registrar.registerTokens(listOf(account)), "regist_token(onLoginSuccess)")
                    SyncScheduler.getInstance().schedule(account.id)
                    // An error from the extension is logged and swallowed, so
                    // Toolkit.onLoginSucceeded still runs.
                    try {
                        ExtensionLocator.accountExtension().onAccountAdded(account)
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                    Toolkit.onLoginSucceeded(account)
                }
                (third as (Boolean) -> Any?).invoke(success)
            }
            else -> if (success) {
                // On success the write screen starts for the entity in second. On failure the
                // launch activity just closes.
                val activity = first as WriteLaunchActivity
                val entity = second as WriteEntity
                AppLocator.startWrite(activity, entity, third as WriteCallback)
            } else {
                (first as WriteLaunchActivity).finish()
            }
        }
    }

    override fun invoke(o: Any?): Any? {
        when (caseId) {
            7 -> {
                onResult(o as Boolean)
                return Unit
            }
            8 -> {
                // The task is returned unsubscribed. Whoever subscribes gets a 30-second timeout,
                // with the work on the IO scheduler.
                val task = TripleTask(first as LongArray, second as Context, third as AccountManager, 7)
                return ActionCompletable(task, 0).timeout(30L, TimeUnit.SECONDS).subscribeOn(RxHelper.ioScheduler())
            }
            9 -> {
                val group = o as CinnamonAddressGroup
                val accountId = (first as Account).id
                // third maps a member key to its address. getAddrs must not be empty, since
                // first() throws on an empty list. A key with no entry yields "Empty".
                val address = (third as Map<*, *>)[group.getAddrs.first()] as CinnamonAddress?
                // first member's name, else its e-mail, else the group name
                val firstMemberName = if (address != null) {
                    address.name.ifEmpty { address.email.ifEmpty { group.name } } ?: "Empty"
                } else {
                    "Empty"
                }
                // The stored count is the number of member entries, and the registration time is
                // the current clock time.
                return DaumGroupAddressItem(
                    accountId, group.id, group.name, group.jaso, System.currentTimeMillis(),
                    group.getAddrs.size.toLong(), firstMemberName, group.type, group.getAddrs
                )
            }
            10 -> {
                // The return value is true whenever a cancel was requested and the entity's status
                // is not yet 5. Otherwise it is true only when the argument is at least 5000. For
                // example, 4999 gives false and 5000 gives true.
                val longValue = (o as Number).toLong()
                val result: Boolean
                if ((first as SendMailWorker).cancelRequested && (second as WriteEntity).status != 5) {
                    val messageId = third as String
                    val account = AccountManager2.instance.currentAccount
                    val cancelSending: SingleTask<Boolean>
                    // The server is asked to cancel only for a current Daum account with a
                    // non-empty message id. Any other case counts as a failed cancel.
                    if (account != null && account.isDaum) {
                        if (messageId.length == 0) {
                            cancelSending = SingleTask.just(false)
                        } else {
                            val action = SendCommandAction(account, messageId, 4)
                            cancelSending = TextHelpers.checked(
                                CreateOperator(action, 0),
                                "create<Boolean> { emitte…heudlerSingle()\n        )"
                            )
                        }
                    } else {
                        cancelSending = SingleTask.just(false)
                    }
                    // blockingGet holds the calling thread until the cancel request answers.
                    val cancelled = cancelSending.blockingGet()
                    if (cancelled) {
                        val notiManager = (first as SendMailWorker).notiManager
                        val context = notiManager.context
                        val string = context.getString(R.string.cancel_mail_sending)
                        val notification = Toolkit.buildNotification(CancelSendingNotificationBuilder(context, string), true, false, 12)
                        // The notice is posted under the worker's own notification id. Status 5
                        // then makes later calls skip this branch.
                        NotificationPoster.post(notiManager.notiInfo.notiId, notification)
                        (second as WriteEntity).status = 5
                    } else {
                        // A failed cancel is only logged. The result is still true.
                        Logger2.warn("SendMailWorker", "cancel send fail" + ": " + IllegalArgumentException())
                    }
                    result = true
                } else {
                    result = longValue >= 5000L
                }
                return result
            }
            11 -> {
                val cursor = o as Cursor
                try {
                    (first as SQLiteDatabase).insert(second as String, null, (third as (Cursor) -> Any?).invoke(cursor) as ContentValues)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                return Unit
            }
            13 -> {
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            15 -> {
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            16 -> {
                // The argument order differs from case 8: the list comes from second and the
                // account from first.
                val task = TripleTask(second as List<*>, first as Account, third as SFolder, 19)
                return CreateOperator(task, 0)
            }
            19 -> {
                val activity = o as Activity
                // The name may use the screen width minus 108 dp, and ellipsizeToFit also leaves
                // room for the two spaces and the size text.
                val maxWidth = ActivityUtils.screenWidth(activity) - Dimens.dpToPx(activity, 108)
                val binder = first as AttachmentViewBinder
                val fragment: Fragment = binder.fragment
                val attachment = second as AttachmentItem
                val sizeText = fragment.getString(R.string.read_attachment_size_no_brace_template, FileSizes.format(attachment.size))
                val displayName = attachment.displayName
                val textView = third as TextView
                val fileName = MailText.ellipsizeToFit(displayName, textView.textSize, maxWidth, "  $sizeText")
                val fullText = fileName + "  " + sizeText
                val builder = SpannableStringBuilder(fullText)
                val resources: Resources = binder.fragment.resources
                val colorId = Services.colorResolver().resolve(activity, R.color.read_attach_size_text_color)
                val color = ResourceColors.getColor(resources, colorId, null)
                // The colour span starts after the name and its two spaces, so only the size text
                // is coloured. For example, with the name "a.pdf" (5 characters) the span runs
                // from index 7 to the end.
                builder.setSpan(ForegroundColorSpan(color), fileName.length + 2, fullText.length, 33)
                textView.text = builder
                // Ellipsizing is turned off because the name has already been cut to fit.
                textView.ellipsize = null
                textView.contentDescription = binder.fragment.getString(R.string.accessibility_read_attachment) + " " + textView.text
                Extensions.setHighlighted(textView, false)
                return Unit
            }
            21 -> {
                val session = o as ImapSession
                val folder = first as SFolder
                val message = second as javax.mail.internet.MimeMessage
                // A null result from the append counts as a failure, and the UnknownError goes to
                // whoever invoked this.
                if (session.client().appendMessage(message, folder) == null) {
                    throw UnknownError()
                }
                // The folder's counts are updated only after a successful append.
                session.client().updateCounts(0, 1, folder)
                val tag = (third as SendTask).tag
                TextHelpers.logConcat("[send] append(imap) to ", folder.name, " success", 4, tag)
                return Unit
            }
            22 -> {
                onResult(o as Boolean)
                return Unit
            }
        }
        return Unit
    }
}
