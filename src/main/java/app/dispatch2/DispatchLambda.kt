/*
 * Runs one of several UI, login, notification and cleanup actions, picked by an integer kind, and
 * casts the untyped receiver and argument to whatever that kind needs. invoke sends every call to
 * runCase, which switches on kind. Any kind not listed falls to the last branch, which treats the
 * receiver as a WebViewProgressProxy. Because the casts happen only when the action runs, a wrong
 * pairing of kind and objects fails with ClassCastException at that moment and not at
 * construction. No state is kept between calls beyond the three constructor values.
 */
package app.dispatch2

import app.notify2.MailNotifier
import android.util.Log
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.holder.AttachmentAdapter
import app.attachment.Attachment
import net.daum.android.mail.MailApplication
import app.ui.model.NotModifiedException
import app.view.getViewString
import accountutil.FolderAccounts
import java.util.Calendar
import kotlin.jvm.internal.Lambda
import app.mail.sync2.MailListUtils
import app.ui.Logger2
import app.login3.DuplicateLoginCheck
import app.login3.LoginRefresher
import app.delegate.Releasable
import app.mail.SideMenuFragment
import app.dao.MessageDao
import net.daum.android.mail.R
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.legacy.exception.PartialSuccessException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.activity.tablet.TableViewManager
import net.daum.android.mail.read.view.ReadHeaderView
import app.send.progress.SendSuccessNotification
import app.view.animation.maskEmail
import account.AccountManager2
import profile.extract.ProfileExtractRequestModel
import app.read2.ReadInfo
import net.daum.android.mail.read.model.ReadMailItemInfo
import app.mail.ui2.ActionRunnable
import androidx.compose.runtime.MutableIntState
import app.accounts.ClickActionHandler
import mail.widget.ActionDispatchHolder
import unnamed.CommonUtils
import util.MailUtils
import app.folder.AppUtils
import app.webview4.WebViewProgressProxy

/**
 * Arity 0 is passed to Lambda because the object is called with no arguments. kind, receiver and
 * argument are fixed for the object's lifetime.
 */
class DispatchLambda(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Every kind goes to runCase and returns Unit. (The kinds that return a value here, 0, 1, 3, 4
     * and 14, are library internals that nothing creates: DispatchLambdaInternals.)
     */
    override fun invoke(): Any? = when (kind) {
        else -> runCase()
    }

    /**
     * Each branch stands alone and returns nothing. Nullable casts (Releasable?, Configuration?,
     * Account?, Drawable?, WebView?) accept a missing argument, while the plain casts require one.
     */
    fun runCase() {
        when (kind) {
            13 -> (receiver as MutableIntState).let {
                // Steps the index through the argument array and wraps at its size, so with size 3
                // the values run 0, 1, 2, 0. An empty array makes the modulo divide by zero and
                // throws ArithmeticException.
                it.intValue = (it.intValue + 1) % (argument as Array<*>).size
            }
            15 -> (receiver as Context).let { context ->
                MailUtils.getDatabase(context)?.let {
                    for (oid in argument as LongArray) {
                        // For each id, the address delete goes by id and the group delete goes by
                        // account id, with the same value used for both.
                        it.addressDao().deleteById(oid)
                        it.groupDao().deleteByAccountId(oid)
                    }
                }
            }
            18 -> {
                val entity = receiver as WriteEntity
                val worker = argument as SendMailWorker
                val account = AccountManager2.instance.getAccountById(entity.accountId)
                // Drafts get the save-complete title and every other entity gets the send-complete
                // title.
                val title = if (entity.isDraft()) R.string.write_status_save_complete else R.string.write_status_send_complete
                // The extra message line is passed only for an existing account whose isDaum is
                // true and whose entity is normal. In every other case it is null.
                val message = if (account == null || !account.isDaum || !entity.isNormal()) null else {
                    worker.applicationContext.getString(R.string.folder_btn_sent_noti)
                }
                // The in-app notice is shown before the system notification is built. The
                // ClickActionHandler receives the same message and account, either of which may be
                // null.
                ActionDispatchHolder.dispatcher.show(null, worker.applicationContext.getString(title), message, MailNotifier.TYPE_CONFIRM, -1, ClickActionHandler(message, worker, account, 0))
                worker.notiManager.let { helper ->
                    val sentEntity = helper.entity
                    val current = AccountManager2.instance.getAccountById(sentEntity.accountId)
                    // This looks up the account of the helper's own entity, not the one above. If
                    // that lookup fails, PartialSuccessException is thrown after the in-app notice
                    // has already appeared.
                    val notification = current?.let {
                        // The notification times out after 3000 ms.
                        app.util.MailUtils.createNotification(SendSuccessNotification(helper.context, it, sentEntity), false, false, 3000L)
                    } ?: throw PartialSuccessException("no account ${sentEntity.accountId}", -1, false)
                    // The notification id is the account id plus 20000, so account 5 uses id
                    // 20005.
                    app.util.MailUtils.notifyNotification(sentEntity.accountId.toInt() + 20000, notification)
                }
            }
            19 -> {
                (receiver as Releasable?)?.let {
                    // The receiver is released first. Anything it throws is logged and does not
                    // stop the argument from being released, and a null object is skipped.
                    try { it.release() } catch (e: Throwable) { Logger2.error("extension", "tryIgnore", e) }
                }
                (argument as Releasable?)?.let {
                    try { it.release() } catch (e: Throwable) { Logger2.error("extension", "tryIgnore", e) }
                }
            }
            20 -> {
                val folder = receiver as SFolder
                val email = FolderAccounts.getFolderAccount(folder)?.email
                // The email is masked before logging. When the folder has no account, the log
                // shows null.
                Logger2.printLog(
                    Log.INFO,
                    "MailListActivity",
                    "[list/activity] ${email?.maskEmail()}/goFolder ${folder.displayName} fragment replace",
                )
                (argument as MailListActivity).let { activity ->
                    activity.folderNavigator?.let { sideMenu ->
                        val shown = sideMenu.menuState
                        // A side menu fragment is created only when none exists or the current one
                        // is not added, so an attached menu is left alone.
                        if (shown == null || !shown.isAdded) {
                            // The side menu's own account comes first, and the default account is
                            // used when it has none.
                            val current = sideMenu.account ?: AccountManager2.instance.getDefaultAccount()
                            val host = sideMenu.activity
                            // (An "account info" preload stood here; no file holds that step or says what
                            // it loads, so it is left out: the side menu builds its own data.)
                            sideMenu.menuState = SideMenuFragment().apply {
                                // Any arguments already present are kept, and the account is added
                                // to them.
                                arguments = (arguments ?: Bundle()).apply {
                                    putSerializable("account", current)
                                }
                                drawerHost = sideMenu
                            }
                            host.supportFragmentManager.beginTransaction().let { transaction ->
                                try {
                                    transaction.replace(R.id.menu_frame, sideMenu.menuState!!, null)
                                    // This commits immediately with state loss allowed. An
                                    // IllegalStateException is logged, and the list fragment below
                                    // is replaced anyway.
                                    transaction.commitNowAllowingStateLoss()
                                } catch (e: IllegalStateException) {
                                    Logger2.error("SideMenuView", "replaceSideMenuFragment", e)
                                }
                            }
                        }
                    }
                    activity.supportFragmentManager.beginTransaction().let { transaction ->
                        try {
                            val fragment = mail.util.MailUtils.newMessageListFragment(folder)
                            // The fragment is stored on the activity before the transaction. If
                            // newMessageListFragment returns null, cachedListFragment becomes
                            // null, the !! throws, and the error is caught and logged below.
                            activity.cachedListFragment = fragment
                            transaction.replace(R.id.list_fragment_container, fragment!!, "net.daum.android.mail.tag.mail_list_fragment")
                            transaction.commitNowAllowingStateLoss()
                        } catch (e: Throwable) {
                            // NotModifiedException is logged by message only; everything else is logged
                            // with its stack trace.
                            if (e is NotModifiedException) {
                                CommonUtils.logDebugMessage("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                        }
                    }
                }
            }
            21 -> (receiver as MailListActivity).let { activity ->
                MailListUtils.showMaintenanceNotice(activity, argument as Account?, ActionRunnable(activity, 10))
            }
            22 -> (receiver as TableViewManager).let { manager ->
                manager.arrangeFragment((argument as Configuration?)?.orientation ?: TableViewManager.currentOrientation())
            }
            // The attachment opens through the adapter's activity and current message.
            23 -> {
                (receiver as AttachmentAdapter).let { adapter ->
                    AppUtils.openAttachment(adapter.activity, argument as Attachment, adapter.message)
                }
            }
            24 -> {
                // The receiver function is identified in the log only by its hash code.
                Logger2.printLog(Log.DEBUG, "LoginInterface", "[Mobile Login] blocked leave " + (receiver as Function1<*, *>).hashCode())
                (argument as LoginRefresher).let { refresher ->
                    refresher.enterCount.decrementAndGet()
                    // The enter count is decremented and refreshing is cleared regardless of their
                    // current values.
                    refresher.refreshing.set(false)
                }
            }
            25 -> {
                // The cancel action runs first, and then the duplicate-login callback gets failure
                // code -10008.
                Logger2.debug("LoginHelper", "[mobile Login] cancel startLogin")
                (receiver as Function0<*>)()
                (argument as DuplicateLoginCheck).let { check ->
                    check.callback.onFailure(-10008, "library canceled", "")
                }
            }
            26 -> {
                (receiver as View).let { view ->
                    val name = (view.getTag(R.id.profile_load_request) as? ProfileExtractRequestModel)?.let { it.name ?: it.email } ?: "unknown"
                    (view as? TextView)?.let { it.text = "" }
                    // Text is cleared only if the view is a TextView. A null drawable removes the
                    // background.
                    view.background = argument as Drawable?
                    view.contentDescription = "${MailApplication.getInstance().applicationContext.getString(R.string.accessibility_profile)} $name, ${getViewString(R.string.accessibility_button, view)}"
                }
            }
            27 -> {
                (receiver as ViewPager2).let { pager ->
                    (argument as ReadInfo).let { info ->
                        val items = info.getItems() as List<ReadMailItemInfo>
                        // This first looks for a page whose message id equals the selected
                        // message's id.
                        var index = items.indices.firstOrNull { info.getSelectedMessage().id == items[it].messageId }
                        if (index == null) {
                            // the selected message is not a page itself: look for the thread that contains it
                            index = 0
                            var duplicateIndex = 0
                            val size = items.size
                            // Pages are scanned in order, and only thread pages (threadCount above
                            // 1) are checked against the selected message's thread. That thread is
                            // loaded again for each such page. For pages with thread counts [1, 3,
                            // 2] and a selected message in the third page's thread, the second
                            // page is checked, then the third, and index becomes 2.
                            while (duplicateIndex < size) {
                                if (items[duplicateIndex].threadCount > 1) {
                                    val related = MessageDao.instance.getThreadMessages(MailApplication.getInstance().applicationContext, info.getSelectedMessage())
                                    if (related.any { it.id == items[duplicateIndex].messageId }) {
                                        // The first match wins. If no page matches, index stays 0.
                                        index = duplicateIndex
                                        break
                                    }
                                }
                                duplicateIndex++
                            }
                        }
                        // index is never null here, and the pager jumps without animation.
                        pager.setCurrentItem(index!!, false)
                    }
                }
            }
            // The reminder dialog opens with the given calendar.
            28 -> (receiver as ReadHeaderView).showReminderDialog(argument as Calendar)
            else -> (receiver as WebViewProgressProxy).let { proxy ->
                proxy.onProgress((argument as WebView?)?.progress ?: 0)
            }
        }
    }
}
