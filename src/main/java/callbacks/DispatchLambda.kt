package callbacks

import accounts.AccountManager
import actions.FunctionAction
import activities.BaseMailActivity
import activities.WriteLaunchActivity
import android.app.Activity
import android.app.Notification
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.write.address.WriteEntityFactory
import io.reactivex.SingleEmitter
import net.daum.android.mail.write.model.AttachmentItem
import common.ActivityCallback
import common.ActivityUtils
import common.FunctionConsumer
import app.folder.RxHelper
import common.WriteCallback
import compat.ResourceColors
import contacts.AddressBookCommands
import app.dao.MailDao
import app.dao.MessageDao
import extensions.ExtensionLocator
import fromview.AddressResultHandler
import handlers.PairHandler
import imap.ImapSession
import java.util.concurrent.TimeUnit
import jobs.BackgroundRunner
import kotlin.jvm.internal.Lambda
import lambdas.PairLambda
import login.callback.DaumLoginCallbackWrapper
import app.ui.Logger2
import account.AccountManager2
import net.daum.android.mail.MailApplication
import app.result.TiaraAnalytics
import app.command.MessageCommands
import listener.StarErrorHandler
import mail.widget.SwitchState
import app.util.Extensions as AppExtensions
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddress
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddressGroup
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.from.FromViewActivity
import app.write.error.AttachmentException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.search.view.SearchListView
import net.daum.mf.login.model.MailLoginAccount
import notibuilders.CancelSendingNotificationBuilder
import notifier.NotificationPoster
import mail.message.NotificationType
import mail.message.MessageIdentity
import app.notification.MailPushNotification
import app.notification.SentNotification
import app.notification.InboxNotification
import app.util.MailUtils as AppMailUtils
import operators.CreateOperator
import operators.FinallyOperator
import operators.PeekOperator
import presets.PresetAction
import presets.PresetListener
import push.PushTokenRegistrar
import reactive.SingleTask
import read.pager.ReadPagerFragment
import app.read.ReadOnPageChangeCallback
import app.read.ReadPagerAdapter
import app.read2.ReadInfo
import readviews.AttachmentViewBinder
import runtime.MutableValue
import rx.ActionCompletable
import sending.SendTask
import sendcommands.SendCommandAction
import services.Services
import app.view.animation.Extensions
import strings.MailText
import app.folder.MailTextUtils
import sync.SyncScheduler
import tasks.TripleTask
import text.TextHelpers
import toolkit.Toolkit
import utils.Dimens
import utils.FileSizes
import databinding.ReadBaseFragment2Binding

/**
 * One-argument callback whose behaviour is chosen by [caseId]; the three captured values are
 * interpreted per case.
 */
class DispatchLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val caseId: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    fun runWithCallback(function: Function0<Unit>) {
        val on = SwitchState.ON
        when (caseId) {
            13 -> {
                val message = first as SMessage
                // The new state is the opposite of the message's current importance, and the
                // tracked event name follows the new state.
                val starState = if (!message.isImportant) on else SwitchState.OFF
                val activity = second as Activity
                TiaraAnalytics.shared.value.trackEvent(activity, if (starState == on) "프롬뷰_중요메일_설정" else "프롬뷰_중요메일_해제", null
                )
                val update = MessageCommands.starMessage(activity, message, starState)
                val activityCallback = ActivityCallback(activity, 3)
                val activityConsumer = FunctionConsumer(25, activityCallback)
                val afterUpdate = PeekOperator(update, activityConsumer, 0)
                val stateUpdater = androidx.compose.ui.platform.m0_2(third as MutableValue, 2)
                val stateConsumer = FunctionConsumer(26, stateUpdater)
                val afterState = PeekOperator(afterUpdate, stateConsumer, 2)
                val finishAction = FunctionAction(2, function)
                // The finish action wraps function, so function runs whether the star update
                // succeeds or fails.
                val finished = FinallyOperator(afterState, finishAction, 0)
                AppExtensions.subscribeSingleWithLog(finished, "star|from")
            }
            15 -> {
                val activity = first as BaseMailActivity
                val action = PresetAction(activity, PresetAction(activity, second as AccountPreset, third as PresetListener))
                // function and the preset action are passed to both handlers given to the
                // background runner.
                BackgroundRunner.run(activity, null, PairHandler(12, function, action), PairLambda(25, function, action))
            }
            else -> {
                val view = first as SearchListView
                val activity = view.activity
                val star = second as Star
                TiaraAnalytics.shared.value.trackEvent(
                    activity,
                    if (star.star == SwitchState.ON) "검색_별표_중요" else "검색_별표_안중요", null
                )
                val message = third as SMessage
                val starState = star.star
                // The star's current state is written as is; in this branch it is not toggled.
                val update = MessageCommands.starMessage(activity, message, starState)
                // On error the star returns to its previous state (as in the list's StarToggleLambda).
                val afterUpdate = update.doOnError(StarErrorHandler(star, 2))
                // function runs after the update ends with success or error.
                val finished = afterUpdate.doFinally(function)
                AppExtensions.subscribeSingleWithLog(finished, "star|search")
            }
        }
    }

    fun onResult(success: Boolean) {
        when (caseId) {
            7 -> {
                if (!success) {
                    // A failed creation removes the account again, and on either path the result
                    // is passed on to the third callback afterwards.
                    AppExtensions.subscribeWithLog(
                        AccountManager2.instance.deleteAccount(first as Context, second as Account),
                        "delete account when create failed"
                    )
                } else {
                    val registrar: PushTokenRegistrar = Services.pushTokenRegistrar()
                    val account = second as Account
                    AppExtensions.subscribeWithLog(registrar.registerTokens(listOf(account)), "regist_token(onLoginSuccess)")
                    SyncScheduler.getInstance().schedule(account.id)
                    // An exception from the account extension is logged so that login completion
                    // below still runs.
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
                val task = TripleTask(first as LongArray, second as Context, third as AccountManager, 7)
                // The task runs on the io scheduler and fails if it takes longer than 30 seconds.
                return ActionCompletable(task, 0).timeout(30L, TimeUnit.SECONDS).subscribeOn(RxHelper.ioScheduler())
            }
            9 -> {
                val group = o as CinnamonAddressGroup
                val accountId = (first as Account).id
                // getAddrs.first() throws if the group has no members; if the first member is
                // missing from the map, "Empty" is used.
                val address = (third as Map<*, *>)[group.getAddrs.first()] as CinnamonAddress?
                // first member's name, else its e-mail, else the group name
                val firstMemberName = if (address != null) {
                    address.name.ifEmpty { address.email.ifEmpty { group.name } } ?: "Empty"
                } else {
                    "Empty"
                }
                return DaumGroupAddressItem(
                    accountId, group.id, group.name, group.jaso, System.currentTimeMillis(),
                    group.getAddrs.size.toLong(), firstMemberName, group.type, group.getAddrs
                )
            }
            10 -> {
                val longValue = (o as Number).toLong()
                val result: Boolean
                // When cancellation was requested and the entity is not yet in status 5, a cancel
                // is attempted and true is returned whether or not it succeeds; otherwise the
                // result is true once the elapsed value reaches 5000, so 4999 gives false and 5000
                // gives true.
                if ((first as SendMailWorker).cancelRequested && (second as WriteEntity).status != 5) {
                    val messageId = third as String
                    val account = AccountManager2.instance.currentAccount
                    val cancelSending: SingleTask<Boolean>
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
                    // This blocks the calling thread until the cancel request finishes; a missing
                    // account, an account that is not isDaum, or an empty message id
                    // short-circuits to false without a request.
                    val cancelled = cancelSending.blockingGet()
                    if (cancelled) {
                        val notiManager = (first as SendMailWorker).notiManager
                        val context = notiManager.context
                        val string = context.getString(R.string.cancel_mail_sending)
                        val notification = Toolkit.buildNotification(CancelSendingNotificationBuilder(context, string), true, false, 12)
                        NotificationPoster.post(notiManager.notiInfo.notiId, notification)
                        (second as WriteEntity).status = 5
                    } else {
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
            12 -> {
                val intValue = (o as Number).toInt()
                val activity = first as FromViewActivity
                val name = second as String
                val email = third as String
                when (intValue) {
                    R.string.from_view_add_to_contacts -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_연락처_추가", null)
                        val intent = Intent("android.intent.action.INSERT_OR_EDIT")
                        intent.setType("vnd.android.cursor.item/contact")
                        intent.putExtra("name", name)
                        intent.putExtra("email", email)
                        activity.startActivity(intent)
                    }
                    R.string.from_view_add_to_daum_address -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_다음주소록_추가", null)
                        val account = activity._account
                        val addAddress = AddressBookCommands.addAddress(account, name, email)
                        val onAdded = FunctionConsumer(19, AddressResultHandler(activity, name, 2))
                        RxHelper.subscribe(addAddress, onAdded, FunctionConsumer(20, AddressResultHandler(activity, name, 3)))
                    }
                    R.string.from_view_write -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_메일쓰기", null)
                        ActivityUtils.writeMailTo(activity, name, email)
                    }
                    else -> {
                    }
                }
                return Unit
            }
            13 -> {
                // Cases 13, 15 and 20 all go to runWithCallback: 13 updates from the sender view,
                // 15 applies a preset, and 20 falls into the search branch.
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            14 -> {
                val loginAccount = o as MailLoginAccount
                (first as Function0<*>).invoke()
                val loginId = loginAccount.loginId
                val account = second as Account
                Logger2.printLog(
                    3, "LoginHelper",
                    "[mobile Login] startAccountIntegration.success " + loginId + "==" + account.loginId
                )
                val callback = third as DaumLoginCallbackWrapper
                // A login whose id differs from the expected account is reported as failure code
                // -10001 with the account's e-mail.
                if (loginAccount.loginId == account.loginId) {
                    callback.onLoginSuccess(loginAccount)
                } else {
                    callback.onError(-10001, "", account.email)
                }
                return Unit
            }
            15 -> {
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            16 -> {
                val task = TripleTask(second as List<*>, first as Account, third as SFolder, 19)
                return CreateOperator(task, 0)
            }
            17 -> {
                val booleanValue = o as Boolean
                val source = first as NotificationType
                val account = second as Account
                val list: List<*>
                when (source.ordinal) {
                    2 -> {
                        // IMAP/POP accounts: read messages newer than the notification point from the database
                        val currentNotiPoint = account.settings.currentNotiPoint
                        val dbHelper = MessageDao.instance
                        val applicationContext = MailApplication.getInstance().applicationContext
                        val accountId = account.id
                        val messages = ArrayList<SMessage>()
                        val database = dbHelper.getReadableDatabase(applicationContext)
                        // A notification point of zero or less skips the query, and the list stays
                        // empty so no notification is built.
                        if (currentNotiPoint > 0L) {
                            var trashFolderId = -1L
                            try {
                                trashFolderId = MailDao.FOURTH_INSTANCE.getFolderByType(applicationContext, accountId, TrashFolder::class.java)!!.id
                            } catch (e: Exception) {
                                // without a trash folder the id stays -1
                            }
                            try {
                                val cursor = dbHelper.query(
                                    database, "MESSAGE", MessageDao.messageColumns,
                                    "folder_id != ? and account_id = ? and received_date > ? and (mail_status & 1)",
                                    arrayOf(trashFolderId.toString(), accountId.toString(), currentNotiPoint.toString()),
                                    "received_date desc"
                                )
                                cursor.use {
                                    if (it.moveToFirst()) {
                                        do {
                                            messages.add(MessageDao.cursorToMessage(it))
                                        } while (it.moveToNext())
                                    }
                                }
                            } catch (e: Throwable) {
                                Logger2.warn("MessageDAO", "Failed to get new message" + ": " + e)
                            }
                        }
                        if (messages.isEmpty()) {
                            Logger2.printLog(4, "MessageNotifier", "[noti][imap/pop] no new Message currentNotiPoint: $currentNotiPoint")
                            list = emptyList<SMessage>()
                        } else {
                            val receivedDate = messages.maxOf { it.getReceivedDate() }
                            // The query already returns messages newer than currentNotiPoint; this
                            // keeps only those newer than the last notified time as well, so both
                            // limits apply.
                            val newMessages = messages.filter { it.getReceivedDate() > account.settings.lastNewMessageNotiTime }
                            list = newMessages
                            if (newMessages.isNotEmpty()) {
                                val subjects = messages.map { message ->
                                    message.subject?.let { MailTextUtils.collapseReplyPrefix(it) } ?: ""
                                }
                                Logger2.logMessages("MessageNotifier", "[noti][imap/pop] new Message", subjects)
                                Logger2.printLog(4, "MessageNotifier", "[noti][imap/pop] new Message maxReceivedDate: $receivedDate")
                                // Moving the stored time to the newest received date means the
                                // next run's filter drops these same messages, so each message is
                                // notified at most once.
                                account.settings.setLastNewMessageNotiTime(receivedDate)
                            } else {
                                Logger2.printLog(4, "MessageNotifier", "[noti][imap/pop] no new Message maxReceivedDate: $receivedDate")
                            }
                        }
                    }
                    else -> list = third as List<*>
                }
                val notification: Notification?
                if (list.isEmpty()) {
                    notification = null
                } else {
                    val ordinal = source.ordinal
                    // The list's element type follows the source: ordinals 0 and 1 carry push
                    // messages, ordinal 2 carries database messages.
                    notification = when (ordinal) {
                        0 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            AppMailUtils.createNotification(
                                MailPushNotification(applicationContext, account, list as List<MessageIdentity>),
                                false, booleanValue
                            )
                        }
                        1 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            AppMailUtils.createNotification(
                                SentNotification(applicationContext, account, list as List<MessageIdentity>),
                                false, booleanValue
                            )
                        }
                        2 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            AppMailUtils.createNotification(
                                InboxNotification(applicationContext, account, list as List<SMessage>),
                                false, booleanValue
                            )
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return notification
            }
            18 -> {
                val readData = o as ReadInfo?
                Logger2.printLog(2, "ReadPagerFragment", "[read|pager] read data $readData")
                val fragment = first as ReadPagerFragment
                // A null read result shows the failure state, and no adapter or callbacks are
                // attached.
                if (readData == null) {
                    fragment.showReadFailure()
                } else {
                    fragment.readInfo = readData
                    val pager = second as ViewPager2
                    val adapter = ReadPagerAdapter(fragment, pager, readData)
                    pager.adapter = adapter
                    // Orientation 0 is ViewPager2's horizontal mode; the offscreen limit of 1
                    // keeps one neighbouring page on each side.
                    pager.orientation = 0
                    pager.offscreenPageLimit = 1
                    (third as ImageView).setOnClickListener(fragment)
                    val binding: ReadBaseFragment2Binding? = fragment.binding
                    if (binding != null) {
                        val toolbar: CustomToolbar? = binding.toolbar
                        if (toolbar != null) {
                            toolbar.setOnClickListener(fragment)
                            var anchor: View? = null
                            val currentBinding: ReadBaseFragment2Binding? = fragment.binding
                            if (currentBinding != null) {
                                anchor = currentBinding.anchorView
                            }
                            toolbar.setAnchor(anchor)
                        }
                    }
                    val pageChangeCallback = ReadOnPageChangeCallback(pager, fragment, adapter)
                    fragment.pageChangeCallback = pageChangeCallback
                    pager.registerOnPageChangeCallback(pageChangeCallback)
                    // Opens the page of the message the read screen was started for.
                    app.folder.AppExecutor.post { pager.setCurrentItem(readData.getPosition(), false) }
                }
                return Unit
            }
            19 -> {
                val activity = o as Activity
                // The file name may take the screen width minus 108dp.
                val maxWidth = ActivityUtils.screenWidth(activity) - Dimens.dpToPx(activity, 108)
                val binder = first as AttachmentViewBinder
                val fragment: Fragment = binder.fragment
                val attachment = second as AttachmentItem
                val sizeText = fragment.getString(R.string.read_attachment_size_no_brace_template, FileSizes.format(attachment.size))
                val displayName = attachment.displayName
                val textView = third as TextView
                // The size suffix is passed in so the shortened name leaves room for it on the
                // same line.
                val fileName = MailText.ellipsizeToFit(displayName, textView.textSize, maxWidth, "  $sizeText")
                val fullText = fileName + "  " + sizeText
                val builder = SpannableStringBuilder(fullText)
                val resources: Resources = binder.fragment.resources
                val colorId = Services.colorResolver().resolve(activity, R.color.read_attach_size_text_color)
                val color = ResourceColors.getColor(resources, colorId, null)
                // The span starts two characters after the file name, which skips the two-space
                // separator, so only the size text is coloured; flag 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE.
                builder.setSpan(ForegroundColorSpan(color), fileName.length + 2, fullText.length, 33)
                textView.text = builder
                // The shortening was done above, so the view's own ellipsizing is turned off and
                // cannot cut the size text.
                textView.ellipsize = null
                textView.contentDescription = binder.fragment.getString(R.string.accessibility_read_attachment) + " " + textView.text
                Extensions.setHighlighted(textView, false)
                return Unit
            }
            20 -> {
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            21 -> {
                val session = o as ImapSession
                val folder = first as SFolder
                val message = second as javax.mail.internet.MimeMessage
                // A null append result is treated as failure, and the folder count update below is
                // skipped.
                if (session.client().appendMessage(message, folder) == null) {
                    throw UnknownError()
                }
                // This runs only after a successful append and updates the folder's counts by one.
                session.client().updateCounts(0, 1, folder)
                val tag = (third as SendTask).tag
                TextHelpers.logConcat("[send] append(imap) to ", folder.name, " success", 4, tag)
                return Unit
            }
            22 -> {
                onResult(o as Boolean)
                return Unit
            }
            else -> {
                val fileItems = o as List<*>
                val emitter = third
                try {
                    val entity = WriteEntityFactory.buildWriteEntity(first as Activity, second as Intent?, fileItems as List<AttachmentItem>)
                    // A null entity becomes a "no entity" error, and an AttachmentException is
                    // also sent to the emitter; any other exception propagates to the caller.
                    if (entity != null) {
                        (emitter as SingleEmitter<Any>).onSuccess(entity)
                    } else {
                        RxHelper.errorSingleIfActive(emitter as SingleEmitter<*>, RuntimeException("no entity"))
                    }
                } catch (e: AttachmentException) {
                    RxHelper.errorSingleIfActive(emitter as SingleEmitter<*>, e)
                }
                return Unit
            }
        }
    }
}
