package app.dispatch2

import app.address.PoolProvider
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.node.LayoutNode
import androidx.fragment.app.d_2
import androidx.viewpager2.widget.ViewPager2
import app.holder.AttachmentAdapter
import attachment.Attachment
import app.account.actions.ConsumerCallback
import canvas.LayoutItem
import collection.IdentitySetHolder
import app.notify2.MailRepository
import net.daum.android.mail.MailApplication
import datastore.DataStoreName
import dialog.CustomDialogBuilder
import drawer.EntryPredicate
import drawer.ScopeBody
import drawer.ScopeHolder
import drawer.ScopeMode
import drawer.ScopeUpdateState
import app.sync3.StateHolder
import error.MailException
import app.view.animation.Extensions
import ext.PoolProvider2
import ext.TaskScope
import geometry.ProgressResult
import geometry.TrackedId
import addressbook.selection.AddressFragment
import java.io.File
import java.util.Calendar
import kotlin.collections.CollectionsKt
import kotlin.jvm.internal.Lambda
import layoutnode.LayoutHolder
import layoutnode.LayoutHolder2
import layoutnode.LayoutOwner
import layoutnode.LayoutScope
import layoutnode.LayoutStage
import layoutnode.LayoutUsage
import app.lazylist.ItemFlagPair
import lazylayout.KeyedItemSource
import list.MessageListFragments
import app.mail.sync2.MailListUtils
import app.ui.Logger2
import app.login3.DuplicateLoginCheck
import app.login3.LoginRefresher
import app.delegate.Releasable
import member.AddressAdapter
import app.mail.SideMenuCallbacks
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
import app.send.progress.SendNotification
import notifier.NotificationPoster
import observer.ChangeCallback
import observer.ChangeEvent
import app.view.animation.maskEmail
import account.AccountManager2
import profile.extract.ProfileExtractRequestModel
import app.read2.ReadInfo
import sidemenu.FolderSource
import app.mail.ui2.ActionRunnable
import runtime.CompositionCore
import runtime.IntStateCell
import runtime.ScopeCallback
import runtime.ScopeRecorder
import runtime.ScopeSet
import app.accounts.ClickActionHandler
import app.mail.sync5.MailSyncHelper
import tasks.TaskRunner
import mail.widget.ActionDispatchHolder
import unnamed.CommonUtils
import util.MailUtils
import app.folder.AppUtils
import app.webview4.WebViewProgressProxy

/**
 * Packs many zero-argument callbacks into one class, chosen by kind. What receiver and argument
 * must be depends on kind and is cast on every call, so a mismatched pair throws
 * ClassCastException only when invoked.
 */
class DispatchLambda(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Kinds 0, 1, 3, 4 and 14 return a value here; every other kind goes to runCase and returns
     * Unit.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val provider = (receiver as Function0<*>)() as KeyedItemSource
            val state = argument as ItemFlagPair
            val base: Float
            val extra: Float
            // While scrolling is active the result is itemCount + 1. Otherwise it is the current
            // index plus the offset scaled by 100000: index 3 with offset 50000 gives 3.5.
            if (state.scrollState.isActive()) {
                base = provider.itemCount().toFloat()
                extra = 1.0f
            } else {
                val scrollState = state.scrollState
                extra = scrollState.position.currentIndex().toFloat()
                base = (scrollState.position.offsetState as IntStateCell).currentValue() / 100_000f
            }
            base + extra
        }
        // A non-null receiver is returned as is. Otherwise the rectangle starts at ORIGIN and is
        // sized from the coordinates, or the result is null when there are none.
        1 -> (receiver as ProgressResult?) ?: run {
            (argument as FolderSource).coordinates()?.let {
                PoolProvider2.rectOf(TrackedId.ORIGIN, MailRepository.toSize(it.size()))
            }
        }
        2 -> runCase()
        3 -> (receiver as ScopeHolder).let {
            // The task is launched only when confirmStateChange accepts Closed, but true is
            // returned either way.
            if (it.state.confirmStateChange.invoke(ScopeMode.Closed) as Boolean) {
                TaskRunner.launch(argument as TaskScope, null, 0, ScopeBody(it, null), 3)
            }
            true
        }
        @Suppress("UNCHECKED_CAST")
        4 -> ScopeHolder(receiver as ScopeMode, argument as (ScopeMode) -> Boolean)
        14 -> (receiver as Context).let {
            // Gives filesDir/datastore/<name>.preferences_pb, so a name of "settings" yields
            // datastore/settings.preferences_pb.
            val fileName = "${(argument as DataStoreName).name}.preferences_pb"
            File(it.applicationContext.filesDir, "datastore/$fileName")
        }
        else -> runCase()
    }

    /**
     * Kind 9 and any kind not listed below, including negatives and 29 or more, reach the final
     * branch and are treated as a WebView progress update.
     */
    fun runCase() {
        when (kind) {
            2 -> (receiver as StateHolder).let { holder ->
                val next = holder.values()[argument]
                // Target, progress and pending change only when argument has an entry; current is
                // set to argument even when it has none.
                if (next != null) {
                    holder.scope.let { state ->
                        state.holder.target.setValue(next)
                        state.holder.progress.setFloatValue(0f)
                    }
                    holder.pending.setValue(null)
                }
                holder.current.setValue(argument)
            }
            5 -> {
                CommonUtils.requireNullObject(receiver)
                val state = argument as ScopeUpdateState
                // Nothing is filtered or invalidated while owner is null.
                if (state.owner != null) {
                    val list = state.entries
                    CommonUtils.requireNullObject(receiver)
                    CollectionsKt.q(list, EntryPredicate(1))
                    (state.callback as ScopeCallback?)?.let {
                        it.listener?.onInvalidated(it, null)
                    }
                }
            }
            6 -> {
                val composer = receiver as CompositionCore
                CompositionCore.cleanup(composer, null, null)
            }
            7 -> {
                val holder = receiver as IdentitySetHolder
                val set = argument as ScopeSet
                val values = holder.values
                val size = holder.size
                var index = 0
                // Only the first size slots are read, since the backing array can be longer than
                // the live count.
                while (index < size) {
                    (set as ScopeRecorder).record(values[index] as Any)
                    index += 1
                }
            }
            8 -> (receiver as ChangeCallback).onChange.invoke(argument as ChangeEvent)
            10 -> {
                val owner = receiver as LayoutHolder
                // Every child's order is saved and then set to Int.MAX_VALUE before placing. Any
                // child still at Int.MAX_VALUE afterwards was not placed in this pass. The reset
                // has to come before placeChildren, or that test would see stale orders.
                owner.layoutState.let { state ->
                    state.lookaheadPlaceIndex = 0
                    val nodes = state.node.v()
                    var index = 0
                    val size = nodes.size
                    if (size > 0) {
                        val data = nodes.content
                        do {
                            (data[index] as LayoutNode).z.lookaheadDelegate!!.let { delegate ->
                                delegate.previousPlaceOrder = delegate.placeOrder
                                delegate.placeOrder = Int.MAX_VALUE
                                if (delegate.usage == LayoutUsage.InLayoutBlock) {
                                    delegate.usage = LayoutUsage.NotUsed
                                }
                            }
                        } while (++index < size)
                    }
                }
                // Start and end stages enclose placement so they observe the reset orders and the
                // final ones.
                owner.dispatchStage(LayoutStage.MEASURE_START)
                (argument as LayoutScope).measureResult().placeChildren()
                owner.layoutState.node.v().let { children ->
                    var index = 0
                    val size = children.size
                    if (size > 0) {
                        val data = children.content
                        do {
                            (data[index] as LayoutNode).z.lookaheadDelegate!!.let { delegate ->
                                // children that were not placed again in this pass
                                if (delegate.previousPlaceOrder != delegate.placeOrder && delegate.placeOrder == Int.MAX_VALUE) {
                                    delegate.markPlaced()
                                }
                            }
                        } while (++index < size)
                    }
                }
                owner.dispatchStage(LayoutStage.MEASURE_END)
            }
            11 -> {
                val owner = receiver as LayoutHolder2
                // Same two-pass scheme as kind 10, but using the measure delegate and the main
                // place index.
                owner.layoutState.let { state ->
                    state.placeIndex = 0
                    val nodes = state.node.v()
                    var index = 0
                    val size = nodes.size
                    if (size > 0) {
                        val data = nodes.content
                        do {
                            (data[index] as LayoutNode).z.measureDelegate.let { delegate ->
                                delegate.previousPlaceOrder = delegate.placeOrder
                                delegate.placeOrder = Int.MAX_VALUE
                                if (delegate.usage == LayoutUsage.InLayoutBlock) {
                                    delegate.usage = LayoutUsage.NotUsed
                                }
                            }
                        } while (++index < size)
                    }
                }
                owner.dispatchStage(LayoutStage.LAYOUT_START)
                (argument as LayoutNode).y.innerCoordinator.measureResult().placeChildren()
                owner.layoutState.node.let { root ->
                    root.v().let { children ->
                        var index = 0
                        val size = children.size
                        if (size > 0) {
                            val data = children.content
                            do {
                                (data[index] as LayoutNode).let { node ->
                                    if (node.z.measureDelegate.previousPlaceOrder != node.t()) {
                                        root.I()
                                        root.y()
                                        if (node.t() == Int.MAX_VALUE) {
                                            node.z.measureDelegate.markPlaced()
                                        }
                                    }
                                }
                            } while (++index < size)
                        }
                    }
                }
                owner.dispatchStage(LayoutStage.LAYOUT_END)
            }
            12 -> (receiver as LayoutOwner).drawLayer(argument as LayoutItem)
            13 -> (receiver as IntStateCell).let {
                // Cycles through the array's indices: with size 3 the value goes 0, 1, 2, 0. An
                // empty array makes the modulo throw ArithmeticException.
                it.setCurrentValue((it.currentValue() + 1) % (argument as Array<*>).size)
            }
            15 -> (receiver as Context).let { context ->
                MailUtils.getDatabase(context)?.let {
                    for (oid in argument as LongArray) {
                        it.addressDao().deleteByAccountId(oid)
                        it.groupDao().deleteByAccountId(oid)
                        it.groupMemberDao().deleteByAccountId(oid)
                    }
                }
            }
            16 -> (receiver as PoolProvider).accountHandler.onAccount(argument as Account)
            17 -> (receiver as AddressFragment).let { fragment ->
                fragment.dialog = CustomDialogBuilder(fragment.activity).apply {
                    setTitle(R.string.dialog_title_group_member_list)
                    setAdapter(argument as AddressAdapter, null)
                }.create()
                fragment.showDialog()
            }
            18 -> {
                val entity = receiver as WriteEntity
                val worker = argument as SendMailWorker
                val account = AccountManager2.instance.getAccountById(entity.accountId)
                // Drafts get the save-complete title and other entities the send-complete title.
                // The extra message is null for a missing account, a failing account flag or an
                // entity that is not normal.
                val title = if (entity.isDraft()) R.string.write_status_save_complete else R.string.write_status_send_complete
                val message = if (account == null || !account.isDaum || !entity.isNormal()) null else {
                    worker.appContext.getString(R.string.folder_btn_sent_noti)
                }
                ActionDispatchHolder.dispatcher.show(null, worker.appContext.getString(title), message, 0, -1, ClickActionHandler(message, worker, account, 0))
                worker.notiManager.let { helper ->
                    val sentEntity = helper.entity
                    val current = AccountManager2.instance.getAccountById(sentEntity.accountId)
                    val notification = current?.let {
                        // The notification build is limited to 3000 ms.
                        TaskRunner.runWithTimeout(SendNotification(helper.context, it, sentEntity), false, false, 3000L)
                    } ?: throw PartialSuccessException("no account ${sentEntity.accountId}", -1, false)
                    // The id is accountId + 20000, so account 7 posts under 20007 and each account
                    // replaces only its own notification.
                    NotificationPoster.notify(sentEntity.accountId.toInt() + 20000, notification)
                }
            }
            19 -> {
                (receiver as Releasable?)?.let {
                    // Each release has its own try, so a failure in the first still lets the
                    // second run; nulls are skipped.
                    try { it.release() } catch (e: Throwable) { Logger2.error("extension", "tryIgnore", e) }
                }
                (argument as Releasable?)?.let {
                    try { it.release() } catch (e: Throwable) { Logger2.error("extension", "tryIgnore", e) }
                }
            }
            20 -> {
                val folder = receiver as SFolder
                val email = AccountManager2.instance.getAccountById(folder.accountId)?.email
                Logger2.printLog(
                    4,
                    "MailListActivity",
                    "[list/activity] ${email?.maskEmail()}/goFolder ${folder.displayName} fragment replace",
                )
                (argument as MailListActivity).let { activity ->
                    activity.sideMenu?.let { sideMenu ->
                        val shown = sideMenu.fragment
                        // A side menu fragment is built only when none exists or the existing one
                        // is not added.
                        if (shown == null || !shown.isAdded) {
                            // Falls back to the default account when the side menu has none.
                            val current = sideMenu.account ?: AccountManager2.instance.getDefaultAccount()
                            val host = sideMenu.activity
                            // Account info is loaded only when there is an account and no request
                            // is already pending.
                            if (current != null && host.accountRequest() == null) {
                                Extensions.subscribeWith(
                                    MailSyncHelper.loadAccountInfo(current),
                                    d_2(sideMenu, current, 8),
                                    ConsumerCallback(2, SideMenuCallbacks.DEFAULT),
                                )
                            }
                            sideMenu.fragment = SideMenuFragment().apply {
                                arguments = (arguments ?: Bundle()).apply {
                                    putSerializable("account", current)
                                }
                                sideMenuInterface = sideMenu
                            }
                            host.supportFragmentManager.beginTransaction().let { transaction ->
                                try {
                                    transaction.replace(R.id.menu_frame, sideMenu.fragment!!, null)
                                    transaction.commitNowAllowingStateLoss()
                                } catch (e: IllegalStateException) {
                                    Logger2.error("SideMenuView", "replaceSideMenuFragment", e)
                                }
                            }
                        }
                    }
                    activity.supportFragmentManager.beginTransaction().let { transaction ->
                        try {
                            // The !! sits inside the try, so a null fragment is caught and logged
                            // like any other failure.
                            val fragment = MessageListFragments.create(folder)
                            activity.listFragment = fragment
                            transaction.replace(R.id.list_fragment_container, fragment!!, "net.daum.android.mail.tag.mail_list_fragment")
                            transaction.commitNowAllowingStateLoss()
                        } catch (e: Throwable) {
                            // MailException is logged by message only; everything else is logged
                            // with its stack trace.
                            if (e is MailException) {
                                CommonUtils.logDebugMessage("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                        }
                    }
                }
            }
            21 -> (receiver as MailListActivity).let { activity ->
                MailListUtils.runWithAccount(activity, argument as Account, ActionRunnable(activity, 10))
            }
            22 -> (receiver as TableViewManager).let { manager ->
                manager.arrangeFragment((argument as Configuration?)?.orientation ?: TableViewManager.currentOrientation())
            }
            23 -> {
                (receiver as AttachmentAdapter).let { adapter ->
                    AppUtils.openAttachment(adapter.activity, argument as Attachment, adapter.message)
                }
            }
            24 -> {
                Logger2.printLog(3, "LoginInterface", "[Mobile Login] blocked leave " + (receiver as Function1<*, *>).hashCode())
                (argument as LoginRefresher).let { refresher ->
                    refresher.enterCount.decrementAndGet()
                    refresher.refreshing.set(false)
                }
            }
            25 -> {
                Logger2.debug("LoginHelper", "[mobile Login] cancel startLogin")
                (receiver as Function0<*>)()
                (argument as DuplicateLoginCheck).let { check ->
                    check.callback?.onError(-10008, "library canceled", "")
                }
            }
            26 -> {
                (receiver as View).let { view ->
                    val name = (view.getTag(R.id.profile_load_request) as? ProfileExtractRequestModel)?.displayName ?: "unknown"
                    (view as? TextView)?.let { it.text = "" }
                    view.background = argument as Drawable?
                    view.contentDescription = "${MailApplication.getInstance().applicationContext.getString(R.string.accessibility_profile)} $name, ${Extensions.stringOf(R.string.accessibility_button, view)}"
                }
            }
            27 -> {
                (receiver as ViewPager2).let { pager ->
                    (argument as ReadInfo).let { info ->
                        var index = info.items().indices.firstOrNull { info.selectedMessage().id == info.items()[it].messageId }
                        if (index == null) {
                            // the selected message is not a page itself: look for the thread that contains it
                            index = 0
                            var duplicateIndex = 0
                            // Only pages with threadCount above 1 are checked. The first page
                            // whose thread contains the selected message wins, and page 0 is used
                            // when none does.
                            val size = info.items().size
                            while (duplicateIndex < size) {
                                if (info.items()[duplicateIndex].threadCount > 1) {
                                    val related = MessageDao.instance.getRelatedMessages(MailApplication.getInstance().applicationContext, info.selectedMessage())
                                    if (related.any { it.id == info.items()[duplicateIndex].messageId }) {
                                        index = duplicateIndex
                                        break
                                    }
                                }
                                duplicateIndex++
                            }
                        }
                        // false jumps straight to the page without smooth scrolling.
                        pager.setCurrentItem(index, false)
                    }
                }
            }
            28 -> (receiver as ReadHeaderView).showDate(argument as Calendar)
            else -> (receiver as WebViewProgressProxy).let { proxy ->
                proxy.onProgress((argument as WebView?)?.progress ?: 0)
            }
        }
    }
}
