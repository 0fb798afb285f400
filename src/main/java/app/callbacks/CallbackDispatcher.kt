/*
 * Routes one callback value to one of many small actions chosen by the integer kind fixed at
 * construction, with the receiving object passed in as target. invoke casts the value for its kind
 * and either acts inline or forwards to onResult, onError, onListLoaded or onFragmentReady. Each
 * of those helpers switches on the same kind again, so a kind must match in both places. The
 * actions include restarting login flows, refreshing adapters, locking the side drawer, releasing
 * a mail store, updating push tokens and logging connection pool contents.
 */
package app.callbacks

import androidx.drawerlayout.widget.DrawerLayout
import android.util.Log
import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.firebase.perf.metrics.Trace
import com.kakao.adfit.ads.bizboard.BizBoardAdView
import java.lang.ref.WeakReference
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.addressbook.view.SelectedAddressesListView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.view.MailListSideView
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity
import net.daum.android.mail.login.google.GoogleLoginToImapActivity
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.EventType
import app.base.BaseAppCompatActivity
import app.login3.ReLoginCallback
import app.move.FilterHandler
import app.mail.folder.FolderActionListener
import app.ui.Logger2
import app.command.FolderCallback
import app.holder.AdViewHolder
import app.startup.AppStartHelper
import app.misc.StartupStep
import app.list.ViewHolderAdapter
import app.read.ReadPageEmulateEvent
import mail.read.ReadFragment
import app.delegate.ConnectManager
import mail.sync4.MailHelper
import account.AccountManager2
import connection.ConnectionInstancePool
import push.PushRegistrar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.lifecycleScope
import app.address.LocalAddressStore

// Single-argument callback whose behaviour is selected by [kind].
class CallbackDispatcher(val target: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * Each kind expects its own value and target types; a mismatch throws ClassCastException.
     * Kind 12 returns a result, and every other kind returns Unit (kinds 0, 2, 13 and 15 are in
     * CallbackDispatcherBranches).
     */
    override fun invoke(value: Any?): Any? {
        // Any kind not listed falls to the else branch and is treated as a ReadFragment hand-off,
        // so a value of another type fails there with a cast exception.
        return when (kind) {
            10 -> {
                onResult(value as Boolean)
                Unit
            }
            12 -> {
                val allAccounts = value as List<*>
                Logger2.printLog(
                    logLevel = Log.VERBOSE,
                    tag = "AccountManager",
                    message = "[accountManager] checkRemovedAccount: deleteAccounts"
                )
                val account = target as AccountManager2
                // The account list is mapped to ids inside the Callable, so each element must be
                // an Account, and both the mapping and the deletion happen only when the Callable
                // runs.
                val step = java.util.concurrent.Callable { account.deleteAccounts2(net.daum.android.mail.MailApplication.getInstance(), allAccounts.map { (it as Account).id }.toLongArray()) }
                // defer calls the Callable once per subscription, so this returned Completable
                // deletes nothing until a caller subscribes to it.
                io.reactivex.Completable.defer(step)
            }
            14 -> {
                val view = target as SelectedAddressesListView
                val adapter = view.adapter
                val store = LocalAddressStore.instance
                // The store's items are copied into a new list, so the adapter holds its own list
                // rather than the store's collection.
                val snapshot = ArrayList(ArrayList(store.items))
                adapter.list = snapshot
                // A full refresh is used because the whole list was replaced.
                adapter.notifyDataSetChanged()
                Unit
            }
            16 -> {
                val selected = value as SFolder?
                val callback = target as FolderCallback?
                callback?.onFolderSelected(selected)
                Unit
            }
            17 -> {
                onResult(value as Boolean)
                Unit
            }
            18 -> {
                onError(value as Throwable?)
                Unit
            }
            19 -> {
                value as BizBoardAdView
                Logger2.printLog(
                    logLevel = Log.DEBUG,
                    tag = "MailListAdapter",
                    message = "[ad] adview loaded"
                )
                val holder = target as AdViewHolder
                holder.adView.setBackground(holder.defaultBackground)
                Unit
            }
            20 -> {
                val mode = value as Int?
                if (mode == null || mode != 0) {
                    val side = target as MailListSideView
                    side.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                } else {
                    val side = target as MailListSideView
                    side.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }
                Unit
            }
            21 -> {
                onResult(value as Boolean)
                Unit
            }
            22 -> {
                val dialog = value as Dialog
                val activity = (target as ReLoginCallback).activity
                // Because of as?, an activity that is not a BaseAppCompatActivity leaves the
                // dialog unrecorded instead of throwing.
                val appCompat = activity as? BaseAppCompatActivity
                appCompat?.alertDialog = dialog
                Unit
            }
            23 -> {
                onError(value as Throwable?)
                Unit
            }
            24 -> {
                onListLoaded(value as MutableList<Any?>)
                Unit
            }
            25 -> {
                val action = value as () -> Unit
                val weak = target as WeakReference<*>
                // The account is held weakly; if it has already been collected, the pool logging
                // is skipped but the action below is still scheduled.
                val account = weak.get() as Account?
                if (account != null) {
                    Logger2.printLog(
                        logLevel = Log.VERBOSE,
                        tag = "ConnectionInstancePool",
                        message = "[ConnectionPool] pool desc ============================"
                    )
                    val pool = ConnectionInstancePool.getConnections(account)
                    val iterator = pool.iterator()
                    while (true) {
                        // break inside the if expression ends the loop once the iterator is
                        // exhausted, so each pooled connection is logged exactly once.
                        val next = if (iterator.hasNext()) iterator.next() else break
                        Logger2.printLog(
                            logLevel = Log.VERBOSE,
                            tag = "ConnectionInstancePool",
                            message = "[ConnectionPool] item " + next
                        )
                    }
                    Logger2.printLog(
                        logLevel = Log.VERBOSE,
                        tag = "ConnectionInstancePool",
                        message = "[ConnectionPool] =================================="
                    )
                }
                // The action runs on the main thread after 500 ms whether or not the account was
                // still reachable.
                AppExecutor.runMainDelayed(500L, action)
                Unit
            }
            26 -> {
                val window = value as Trace
                val manager = target as ConnectManager
                // Host and security are recorded on the trace before the store is released, so the
                // attributes describe the connection being torn down.
                window.putAttribute("host", manager.host)
                window.putAttribute("security", manager.security.name)
                System.clearProperty("mail.default.charset")
                // Failures while releasing the store are only logged.
                try {
                    // The listener is removed before close, and each step is guarded on its own,
                    // so a failure in one skips neither the other nor the field resets below.
                    manager.store?.removeConnectionListener(manager.callback)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                try {
                    manager.store?.close()
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                // Both fields are cleared even if close threw, so later users of the manager see
                // no store or transport.
                manager.store = null
                manager.transport = null
                Unit
            }
            27 -> {
                val token = value as String
                val host = target as PushRegistrar
                // Both tokens are overwritten only when the current token is empty or differs from
                // the new one; an equal, non-empty token leaves both fields untouched.
                if (host.currentToken.length == 0 || host.currentToken != token) {
                    host.currentToken = token
                    host.previousToken = token
                }
                Unit
            }
            28 -> {
                onFragmentReady(value as ReadFragment)
                Unit
            }
            else -> {
                onFragmentReady(value as ReadFragment)
                Unit
            }
        }
    }

    /**
     * Kind 18 only asks the folder listener to refresh and ignores the throwable. Any other kind
     * (23 from invoke) logs the possibly null throwable and sends the Google login activity back
     * to the start activity.
     */
    fun onError(throwable: Throwable?) {
        when (kind) {
            18 -> {
                val listener = target as FolderActionListener
                listener.onRefresh()
            }
            else -> {
                Logger2.error("GoogleLoginToImapActivity", "GoogleLoginToImapActivity#onResume", throwable)
                val login = target as GoogleLoginToImapActivity
                AppUtils.openStartActivity(login)
            }
        }
    }

    /**
     * Reached for kind 24 (kind 13's branch is in CallbackDispatcherBranches).
     */
    fun onListLoaded(list: MutableList<Any?>) {
        when (kind) {
            else -> {
                // Every kind that reaches here treats target as a FilterHandler and passes the
                // loaded list through unchanged.
                val host = target as FilterHandler
                host.process(list)
            }
        }
    }

    /**
     * Kind 28 launches on the IO dispatcher with STARTED as the lifecycle state. (The hand-off of
     * the fragment to target, for the other kinds, is in CallbackDispatcherBranches.)
     */
    fun onFragmentReady(fragment: ReadFragment) {
        when (kind) {
            28 -> {
                val state = Lifecycle.State.STARTED
                val block = ReadPageEmulateEvent(fragment, target as Fragment)
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // repeatOnLifecycle restarts emulate each time the fragment reaches STARTED
                    // and cancels it when the fragment drops below that state, for as long as the
                    // fragment's lifecycle scope lives.
                    fragment.lifecycle.repeatOnLifecycle(state) { block.emulate() }
                }
            }
        }
    }

    /**
     * Kind 10 restarts the login check from StartActivity and ignores success. Kind 17 schedules
     * an adapter refresh. Other kinds (21 from invoke) open the start activity on success or show
     * a failure toast, then finish the settings activity.
     */
    fun onResult(success: Boolean) {
        when (kind) {
            10 -> {
                val activity = target as StartActivity
                val signal = StartupStep(activity, 0)
                AppStartHelper.checkLoginAndStart(activity, signal)
            }
            17 -> {
                val key = EventType.REDUCE_TOO_MANY_NOTIFY_DATASET_CHANGED_CALL_IN_DIALOG
                val list = target as ViewHolderAdapter
                val callback = Runnable { list.notifyDataSetChanged() }
                // The refresh goes through AppExecutor.debounceById under a fixed event key with a
                // 300 ms delay instead of calling notifyDataSetChanged directly.
                AppExecutor.debounceById(key, 300L, callback)
            }
            else -> {
                val activity = target as AccountManualSettingIncomingActivity
                if (success) {
                    AppUtils.openStartActivity(activity)
                } else {
                    MailHelper.makeToastFromResId(R.string.toast_common_fail).show()
                }
                // finish runs on both paths, after the start activity opens or after the toast is
                // shown.
                activity.finish()
            }
        }
    }
}
