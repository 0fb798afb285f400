/*
 * Applies one of three actions to target, chosen by kind, when called with one argument: clearing
 * a grid store, rendering a search error view from a status pair, or posting an account event to
 * the main thread. Each branch casts target and p1 to the types it needs, so a mismatch throws;
 * any other kind returns Unit.
 */
package app.download4

import account.AccountListFragment
import accountevent.AccountEvent
import android.util.Log
import app.ui.Logger
import base.TaskRunner
import events.ClearEvent
import grid.GridItemStore
import net.daum.android.mail.search.view.SearchErrorView
import searchstate.ListStatus
import tasks.AccountEventRunnable

/**
 * ActionLambda's kinds 5 (grid item store clear), 9 (search error view render) and 15 (account
 * list event), moved here unchanged: no file creates these kinds, and they reach classes no file
 * holds.
 */
class ActionLambdaBranches(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * The kind values that select a branch in invoke and in clear.
     */
    companion object Kind {
        private const val onClear_gridItems = 5
        private const val onPair_searchError = 9
        private const val onAccountEvent = 15
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            onClear_gridItems -> {
                p1 as ClearEvent
                clear()
            }
            // pair.second must be a Number: it is converted to Int and the result discarded, so
            // anything else throws before render runs.
            onPair_searchError -> {
                val pair = p1 as Pair<*, *>
                val first = pair.first
                val second = pair.second
                Logger.log(
                    Log.VERBOSE,
                    "SEARCH_VIEWMODEL",
                    "[ERROR_VIEW] [subscribe] listStatus $first, hasRecent: $second "
                )
                val view = target as SearchErrorView
                view.listStatus = pair.first as ListStatus
                (pair.second as Number).toInt()
                view.render()
                Unit
            }
            // The adapter is read on the calling thread; the runnable later runs on the main
            // thread with the fragment, the event and that adapter.
            onAccountEvent -> {
                val event = p1 as AccountEvent
                val fragment = target as AccountListFragment
                val adapter = fragment.adapter
                TaskRunner.runOnMain(AccountEventRunnable(fragment, event, adapter, 15))
                Unit
            }
            else -> Unit
        }
    }

    /**
     * The grid store empties all three lists together so none keeps stale items.
     */
    fun clear() {
        // Acts only for kind 5; for any other kind clear does nothing.
        when (kind) {
            onClear_gridItems -> {
                val store = target as GridItemStore
                store.items.clear()
                store.pendingItems.clear()
                store.loadedItems.clear()
            }
        }
    }
}
