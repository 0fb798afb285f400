package callbacks

import android.util.Log
import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.write.address.WriteEntityFactory
import io.reactivex.SingleEmitter
import net.daum.android.mail.write.model.AttachmentItem
import app.folder.RxHelper
import app.dao.MailDao
import app.dao.MessageDao
import kotlin.jvm.internal.Lambda
import login.callback.DaumLoginCallbackWrapper
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import app.result.TiaraAnalytics
import app.command.MessageCommands
import listener.StarErrorHandler
import mail.widget.SwitchState
import app.util.Extensions
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import app.write.error.AttachmentException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.search.view.SearchListView
import net.daum.mf.login.model.MailLoginAccount
import mail.message.NotificationType
import mail.message.MessageIdentity
import app.notification.MailPushNotification
import app.notification.SentNotification
import app.notification.InboxNotification
import app.util.MailUtils
import read.pager.ReadPagerFragment
import app.read.ReadOnPageChangeCallback
import app.read.ReadPagerAdapter
import app.read2.ReadInfo
import app.folder.MailTextUtils
import databinding.ReadBaseFragment2Binding
import app.folder.AppUtils
import app.notify2.MailRepository
import app.write.callbacks.FunctionConsumer
import fromview.AddressResultHandler
import net.daum.android.mail.R
import net.daum.android.mail.from.FromViewActivity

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

    /**
     * Every caseId takes the same branch here. The tapped star's new state is recorded in
     * analytics, written to the message through MessageCommands.starMessage, and the resulting
     * Single is then subscribed with logging.
     */
    fun runWithCallback(function: Function0<Unit>) {
        when (caseId) {
            else -> {
                val view = first as SearchListView
                val activity = view.activity
                val star = second as Star
                // Picks one of two event names depending on whether the star is now ON. The star
                // object is read before the update starts.
                TiaraAnalytics.shared.value.trackEvent(
                    activity,
                    if (star.star == SwitchState.ON) "검색_별표_중요" else "검색_별표_안중요", null
                )
                val message = third as SMessage
                val starState = star.star
                val update = MessageCommands.starMessage(activity, message, starState)
                // On error the star returns to its previous state (as in the list's StarToggleLambda).
                val afterUpdate = update.doOnError(StarErrorHandler(star, 2))
                // function runs after the update ends with success or error.
                val finished = afterUpdate.doFinally(function)
                // Nothing happens until this subscription, so neither the update nor the callback
                // runs before it.
                Extensions.subscribeSingleWithLog(finished, "star|search")
            }
        }
    }

    /**
     * Dispatches on caseId. Cases 12, 14 and 18 each cast the three captured values to the types
     * that case needs. Case 17 also uses them, but reads third only for sources other than ordinal
     * 2. A wrong type or a null where a cast expects a value throws ClassCastException or
     * NullPointerException. Every branch returns Unit except case 17, which returns a Notification
     * or null.
     */
    override fun invoke(o: Any?): Any? {
        when (caseId) {

            // o is the string resource id of the menu entry the user chose. first is the activity,
            // and second and third are the sender's name and address.
            12 -> {
                val intValue = (o as Number).toInt()
                val activity = first as FromViewActivity
                val name = second as String
                val email = third as String
                when (intValue) {
                    R.string.from_view_add_to_contacts -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_연락처_추가", null)
                        // Opens the platform's insert-or-edit contact screen with the name and
                        // email prefilled.
                        val intent = Intent("android.intent.action.INSERT_OR_EDIT")
                        intent.setType("vnd.android.cursor.item/contact")
                        intent.putExtra("name", name)
                        intent.putExtra("email", email)
                        activity.startActivity(intent)
                    }
                    R.string.from_view_add_to_daum_address -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_다음주소록_추가", null)
                        val account = activity._account
                        // The address is added on the activity's account. Separate handlers are
                        // bound to success and to failure of the returned stream, each carrying
                        // the sender's name.
                        val addAddress = MailRepository.addAddress(account, name, email)
                        val onAdded = FunctionConsumer(19, AddressResultHandler(activity, name, 2))
                        addAddress.subscribe(onAdded, FunctionConsumer(20, AddressResultHandler(activity, name, 3)))
                    }
                    R.string.from_view_write -> {
                        TiaraAnalytics.shared.value.trackEvent(activity, "프롬뷰_메일쓰기", null)
                        AppUtils.writeToContact(activity, name, email)
                    }
                    else -> {
                    }
                }
                return Unit
            }
            // o is the account the login produced. The captured Function0 runs first, before the
            // login ids are compared.
            14 -> {
                val loginAccount = o as MailLoginAccount
                (first as Function0<*>).invoke()
                val loginId = loginAccount.loginId
                val account = second as Account
                Logger2.printLog(
                    Log.DEBUG, "LoginHelper",
                    "[mobile Login] startAccountIntegration.success " + loginId + "==" + account.loginId
                )
                val callback = third as DaumLoginCallbackWrapper
                // Success is reported only when the logged-in id matches the expected account's
                // id. On a mismatch, onError receives a fixed code, an empty message and the
                // expected account's email.
                if (loginAccount.loginId == account.loginId) {
                    callback.onLoginSuccess(loginAccount)
                } else {
                    callback.onError(-10001, "", account.email)
                }
                return Unit
            }
            // Builds a notification for new mail from a NotificationType, an account and a message
            // list. o is the boolean passed on to MailUtils.createNotification. The result is null
            // whenever the list is empty.
            17 -> {
                val booleanValue = o as Boolean
                val source = first as NotificationType
                val account = second as Account
                val list: List<*>
                when (source.ordinal) {
                    // Ordinal 2 ignores third and queries the local database itself.
                    2 -> {
                        // IMAP/POP accounts: read messages newer than the notification point from the database
                        val currentNotiPoint = account.settings.currentNotiPoint
                        val dbHelper = MessageDao.instance
                        val applicationContext = MailApplication.getInstance().applicationContext
                        val accountId = account.id
                        val messages = ArrayList<SMessage>()
                        val database = dbHelper.getReadableDatabase(applicationContext)
                        // A notification point of zero or less skips the query, so messages stays
                        // empty and no notification is built.
                        if (currentNotiPoint > 0L) {
                            var trashFolderId = -1L
                            try {
                                // Both a missing trash folder, where the not-null assertion
                                // throws, and a lookup failure are caught. In either case the id
                                // stays at -1.
                                trashFolderId = MailDao.FOURTH_INSTANCE.getFolderByType(applicationContext, accountId, TrashFolder::class.java)!!.id
                            } catch (e: Exception) {
                                // without a trash folder the id stays -1
                            }
                            try {
                                // Selects this account's messages outside the trash folder that
                                // were received after the notification point and have bit 1 set in
                                // mail_status, newest first.
                                val cursor = dbHelper.query(
                                    database, "MESSAGE", MessageDao.messageColumns,
                                    "folder_id != ? and account_id = ? and received_date > ? and (mail_status & 1)",
                                    arrayOf(trashFolderId.toString(), accountId.toString(), currentNotiPoint.toString()),
                                    "received_date desc"
                                )
                                // use closes the cursor even if reading a row throws.
                                cursor.use {
                                    if (it.moveToFirst()) {
                                        do {
                                            messages.add(MessageDao.cursorToMessage(it))
                                        } while (it.moveToNext())
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any failure is only logged. Messages already read before it stay
                                // in the list.
                                Logger2.warn("MessageDAO", "Failed to get new message" + ": " + e)
                            }
                        }
                        if (messages.isEmpty()) {
                            Logger2.printLog(Log.INFO, "MessageNotifier", "[noti][imap/pop] no new Message currentNotiPoint: $currentNotiPoint")
                            list = emptyList<SMessage>()
                        } else {
                            // Worked example: received dates 100, 200 and 300 with
                            // lastNewMessageNotiTime 150. Only 200 and 300 pass the filter, and
                            // 300 becomes the new notification time. A second run with the same
                            // rows then finds none newer than 300, so the list is empty.
                            val receivedDate = messages.maxOf { it.getReceivedDate() }
                            val newMessages = messages.filter { it.getReceivedDate() > account.settings.lastNewMessageNotiTime }
                            list = newMessages
                            if (newMessages.isNotEmpty()) {
                                // The subjects come from every queried message, not only those
                                // that passed the time filter. A null subject is logged as an
                                // empty string.
                                val subjects = messages.map { message ->
                                    message.subject?.let { MailTextUtils.collapseReplyPrefix(it) } ?: ""
                                }
                                Logger2.logMessages("MessageNotifier", "[noti][imap/pop] new Message", subjects)
                                Logger2.printLog(Log.INFO, "MessageNotifier", "[noti][imap/pop] new Message maxReceivedDate: $receivedDate")
                                account.settings.setLastNewMessageNotiTime(receivedDate)
                            } else {
                                Logger2.printLog(Log.INFO, "MessageNotifier", "[noti][imap/pop] no new Message maxReceivedDate: $receivedDate")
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
                    // The notification class depends on the ordinal. Ordinals 0 and 1 treat the
                    // list as MessageIdentity values, while ordinal 2 treats it as SMessage
                    // values. Any ordinal above 2 throws.
                    notification = when (ordinal) {
                        0 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            MailUtils.createNotification(
                                MailPushNotification(applicationContext, account, list as List<MessageIdentity>),
                                false, booleanValue
                            )
                        }
                        1 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            MailUtils.createNotification(
                                SentNotification(applicationContext, account, list as List<MessageIdentity>),
                                false, booleanValue
                            )
                        }
                        2 -> {
                            val applicationContext = MailApplication.getInstance().applicationContext
                            MailUtils.createNotification(
                                InboxNotification(applicationContext, account, list as List<SMessage>),
                                false, booleanValue
                            )
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return notification
            }
            // Runs when read data arrives. A null value shows the failure state and leaves the
            // pager untouched. Otherwise the data is stored on the fragment, and the pager gets
            // its adapter, orientation, offscreen limit, click listeners and page-change callback.
            18 -> {
                val readData = o as ReadInfo?
                Logger2.printLog(Log.VERBOSE, "ReadPagerFragment", "[read|pager] read data $readData")
                val fragment = first as ReadPagerFragment
                if (readData == null) {
                    fragment.showReadFailure()
                } else {
                    fragment.readInfo = readData
                    val pager = second as ViewPager2
                    // The same adapter instance is given to the page-change callback below, so
                    // both work from this readData.
                    val adapter = ReadPagerAdapter(fragment, pager, readData)
                    pager.adapter = adapter
                    // The offscreen limit of 1
                    // keeps one neighbouring page on each side.
                    pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                    pager.offscreenPageLimit = 1
                    (third as ImageView).setOnClickListener(fragment)
                    // The fragment's binding may be null. In that case the toolbar gets no click
                    // listener or anchor, but the pager setup still completes.
                    val binding: ReadBaseFragment2Binding? = fragment.binding
                    if (binding != null) {
                        val toolbar: CustomToolbar? = binding.toolbar
                        if (toolbar != null) {
                            toolbar.setOnClickListener(fragment)
                            var anchor: View? = null
                            // The binding is read again for the anchor. If it is null at that
                            // point, the toolbar's anchor is set to null.
                            val currentBinding: ReadBaseFragment2Binding? = fragment.binding
                            if (currentBinding != null) {
                                anchor = currentBinding.anchorView
                            }
                            toolbar.setAnchor(anchor)
                        }
                    }
                    val pageChangeCallback = ReadOnPageChangeCallback(pager, fragment, adapter)
                    // The callback is kept on the fragment as well as registered, so the fragment
                    // holds the same instance the pager notifies.
                    fragment.pageChangeCallback = pageChangeCallback
                    pager.registerOnPageChangeCallback(pageChangeCallback)
                    // Opens the page of the message the read screen was started for.
                    app.folder.AppExecutor.post { pager.setCurrentItem(readData.getPosition(), false) }
                }
                return Unit
            }
            // o is the completion callback that runWithCallback attaches through doFinally.
            20 -> {
                runWithCallback(o as Function0<Unit>)
                return Unit
            }
            else -> {
                // Handles every caseId not matched above. o holds the attachment items, first and
                // second are the activity and its possibly-null intent, and third is the emitter
                // that receives the result.
                val fileItems = o as List<*>
                val emitter = third
                try {
                    val entity = WriteEntityFactory.buildWriteEntity(first as Activity, second as Intent?, fileItems as List<AttachmentItem>)
                    // A null entity still completes the Single, as an error with a
                    // RuntimeException.
                    if (entity != null) {
                        (emitter as SingleEmitter<Any>).onSuccess(entity)
                    } else {
                        RxHelper.errorSingleIfActive(emitter as SingleEmitter<*>, RuntimeException("no entity"))
                    }
                } catch (e: AttachmentException) {
                    // Only AttachmentException is caught and turned into an error on the emitter.
                    // Other exceptions propagate out of invoke.
                    RxHelper.errorSingleIfActive(emitter as SingleEmitter<*>, e)
                }
                return Unit
            }
        }
    }
}
