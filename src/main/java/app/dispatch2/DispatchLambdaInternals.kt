/*
 * Runs one of several unrelated actions chosen by kind when the lambda is called with no
 * arguments, casting receiver and argument to whatever type that branch needs. invoke computes and
 * returns a value for the value-producing kinds and passes every other kind to runCase, whose
 * branches act only by side effect, so invoke then yields Unit. A receiver or argument of the
 * wrong type throws at its cast. The two layout branches share one pattern: stamp each child's
 * place order with Int.MAX_VALUE, let the measure result place the children, then inspect which
 * stamps survived.
 */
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
import androidx.fragment.app.ReminderResultCallback
import androidx.viewpager2.widget.ViewPager2
import app.holder.AttachmentAdapter
import app.attachment.Attachment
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
import app.ui.model.NotModifiedException
import app.view.animation.Extensions
import app.view.getViewString
import accountutil.FolderAccounts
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
 * The kinds of DispatchLambda that nothing in the program creates and that only reach decompiled
 * library internals (Compose lazy layout, drawer and transition state, snapshot scopes, layout
 * node placement, the preferences DataStore file), kept unchanged under the same constructor
 * shape. invoke returns a value for kinds 0, 1, 3, 4 and 14; runCase holds the others, kind 12
 * being its last branch.
 */
class DispatchLambdaInternals(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Each branch's last expression is the result; kinds routed to runCase give Unit, since
     * runCase returns nothing.
     */
    override fun invoke(): Any? = when (kind) {
        // The receiver is a function called on every invocation to get the item source, even when
        // the result does not use it. While the scroll state is active the result is the item
        // count plus 1, e.g. 20 items give 21.0; otherwise it is the current index plus the offset
        // divided by 100000, e.g. index 3 and offset 25000 give 3.25.
        0 -> {
            val provider = (receiver as Function0<*>)() as KeyedItemSource
            val state = argument as ItemFlagPair
            val base: Float
            val extra: Float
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
        // Returns the receiver when it is not null; otherwise builds a rectangle at
        // TrackedId.ORIGIN sized from the folder source's coordinates, or yields null when
        // coordinates() is null.
        1 -> (receiver as ProgressResult?) ?: run {
            (argument as FolderSource).coordinates()?.let {
                PoolProvider2.rectOf(TrackedId.ORIGIN, MailRepository.toSize(it.size()))
            }
        }
        // A ScopeBody for this holder is launched in the given task scope only when
        // confirmStateChange accepts ScopeMode.Closed; the branch returns true whether or not it
        // launched.
        3 -> (receiver as ScopeHolder).let {
            if (it.state.confirmStateChange.invoke(ScopeMode.Closed) as Boolean) {
                TaskRunner.launch(argument as TaskScope, null, 0, ScopeBody(it, null), 3)
            }
            true
        }
        // Builds a holder from an initial mode and the confirm function that kind 3 consults; the
        // function's parameter type is not checked at runtime, so a mismatched function fails only
        // when it is called.
        @Suppress("UNCHECKED_CAST")
        4 -> ScopeHolder(receiver as ScopeMode, argument as (ScopeMode) -> Boolean)
        // Example: a DataStoreName named settings gives
        // filesDir/datastore/settings.preferences_pb; going through applicationContext makes any
        // Context yield the same path.
        14 -> (receiver as Context).let {
            val fileName = "${(argument as DataStoreName).name}.preferences_pb"
            File(it.applicationContext.filesDir, "datastore/$fileName")
        }
        else -> runCase()
    }

    /**
     * Side-effect branches for the kinds invoke does not handle itself.
     */
    fun runCase() {
        // Kinds 2, 5 to 8, 10 and 11 match here; every other value, not only 12, reaches the last
        // branch and casts receiver to LayoutOwner, so an unexpected kind throws there unless
        // receiver happens to be one.
        when (kind) {
            // The target is moved, progress reset to 0 and pending cleared only when argument maps
            // to a value in holder.values(); current is set to argument in every case, including a
            // key with no mapping.
            2 -> (receiver as StateHolder).let { holder ->
                val next = holder.values()[argument]
                if (next != null) {
                    holder.scope.let { state ->
                        state.holder.target.setValue(next)
                        state.holder.progress.setFloatValue(0f)
                    }
                    holder.pending.setValue(null)
                }
                holder.current.setValue(argument)
            }
            // Nothing happens unless the state has an owner; then the entries and
            // EntryPredicate(1) go to CollectionsKt.q before the callback's listener, if there is
            // one, is told the callback was invalidated.
            5 -> {
                CommonUtils.requireNullObject(receiver)
                val state = argument as ScopeUpdateState
                if (state.owner != null) {
                    val list = state.entries
                    CommonUtils.requireNullObject(receiver)
                    CollectionsKt.q(list, EntryPredicate(1))
                    (state.callback as ScopeCallback?)?.let {
                        it.listener?.onInvalidated(it, null)
                    }
                }
            }
            // Hands the composer to CompositionCore.cleanup with both other arguments null.
            6 -> {
                val composer = receiver as CompositionCore
                CompositionCore.cleanup(composer, null, null)
            }
            // Records the holder's first size values into the set; the loop is bounded by size,
            // not by the array length, so slots past size are skipped and size 0 records nothing.
            // Each value is cast to Any, so a null slot below size throws.
            7 -> {
                val holder = receiver as IdentitySetHolder
                val set = argument as ScopeSet
                val values = holder.values
                val size = holder.size
                var index = 0
                while (index < size) {
                    (set as ScopeRecorder).record(values[index] as Any)
                    index += 1
                }
            }
            // Forwards the event unchanged to the callback's onChange function.
            8 -> (receiver as ChangeCallback).onChange.invoke(argument as ChangeEvent)
            // Before placing, each child's place order is saved as previous and replaced by
            // Int.MAX_VALUE, so children the placement reaches get a new order while the rest keep
            // the marker; children used in a layout block are demoted to NotUsed. Every child must
            // have a lookahead delegate or the !! throws.
            10 -> {
                val owner = receiver as LayoutHolder
                owner.layoutState.let { state ->
                    state.lookaheadPlaceIndex = 0
                    val nodes = state.node.v()
                    var index = 0
                    val size = nodes.size
                    // The size check keeps the do-while from reading index 0 of an empty list.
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
                // MEASURE_START must come after the reset and before placeChildren, so the stages
                // bracket the placement.
                owner.dispatchStage(LayoutStage.MEASURE_START)
                (argument as LayoutScope).measureResult().placeChildren()
                // Example: a child with previous order 2 still at Int.MAX_VALUE gets markPlaced;
                // one whose previous order was already Int.MAX_VALUE is skipped because both sides
                // are equal.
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
                // MEASURE_END is dispatched only after every child has been checked.
                owner.dispatchStage(LayoutStage.MEASURE_END)
            }
            // The same reset, place and check pattern as kind 10, but on each child's measure
            // delegate, placeIndex and the LAYOUT stages, with placement driven by the argument
            // node's inner coordinator.
            11 -> {
                val owner = receiver as LayoutHolder2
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
                // LAYOUT_END is dispatched only after every child has been checked.
                owner.dispatchStage(LayoutStage.LAYOUT_END)
            }
            // kind 12
            else -> (receiver as LayoutOwner).drawLayer(argument as LayoutItem)
        }
    }
}
