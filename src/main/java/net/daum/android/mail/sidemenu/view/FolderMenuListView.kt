/*
 * Drives the side menu's expandable folder list for one account. It builds the list once, keeps it
 * current from view-model streams, and turns taps on groups, children and the three shortcut rows
 * into folder changes or screen launches. refreshList is the one place that attaches the headers,
 * footer and SideMenuAdapter on first use and expands groups that have items. It runs after
 * bindViewModel's menu build succeeds and whenever itemResults emits, while eventSubject emissions
 * rerun bindViewModel. Click handlers read groups and children from the adapter field, which stays
 * null until the first refresh.
 */
package net.daum.android.mail.sidemenu.view

import app.view.animation.startActivityFromContext
import androidx.core.view.ViewCompat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import app.folder.AppUtils
import app.folder.RxHelper
import callback.MenuCallback
import app.update.EnvManager
import app.fragment.FolderListener
import app.ui.Logger2
import mail.sync4.MailHelper
import app.sidemenu3.SideMenuAdapter
import sidemenu2.SideMenuFactory
import sidemenu.CustomFolder
import app.sidemenu.SideFolderViewHolder
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.logger.test.TestActivity
import net.daum.android.mail.settings.MainSettingActivity
import app.preference.PreferenceUtils
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import app.result.TiaraAnalytics
import app.view.animation.startActivityFrom
import util.MailUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.view.LayoutInflater
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

/**
 * One instance owns the list view and also handles its group, child and shortcut clicks. listView
 * and the headers are looked up through requireView at construction, so the fragment's view must
 * already exist or construction throws.
 */
class FolderMenuListView(override val fragment: SideMenuFragment, val viewModel: SideMenuViewModel) : BaseView(fragment), ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener, FolderListener, MenuCallback {
    /**
     * Stays null until the first refreshList. Its null check there decides whether headers and
     * listeners still need attaching. While it is null, both click handlers return false and leave
     * the click unhandled.
     */
    var adapter: SideMenuAdapter? = null
    val listView = fragment.requireView().findViewById<ExpandableListView>(R.id.menu_listview)
    /**
     * Inflated with the list as parent but not attached, so refreshList can add it as the first
     * header later. Its unread, important and attach rows all route to onClick.
     */
    val shortcutHeader = SideFolderViewHolder(fragment.requireContext(),
            LayoutInflater.from(listView.context).inflate(R.layout.side_menu_header_shortcut_folder, listView, false).apply {
                findViewById<ViewGroup>(R.id.side_folder_unread).setOnClickListener(this@FolderMenuListView)
                findViewById<ViewGroup>(R.id.side_folder_important).setOnClickListener(this@FolderMenuListView)
                findViewById<ViewGroup>(R.id.side_folder_attach).setOnClickListener(this@FolderMenuListView)
            },
            viewModel)
    /**
     * Added in refreshList directly under the shortcut header, because header order follows the
     * order of the addHeaderView calls.
     */
    private val paddingHeader = LayoutInflater.from(listView.context).inflate(R.layout.side_menu_header_padding, listView, false).apply {
        // swallows clicks on the padding area
        setOnClickListener { }
        // not important for accessibility
        ViewCompat.setImportantForAccessibility(this, 2)

    }
    private val paddingFooter = LayoutInflater.from(listView.context).inflate(R.layout.side_menu_footer_padding, listView, false).apply {
        // swallows clicks on the padding area
        setOnClickListener { }
        // not important for accessibility
        ViewCompat.setImportantForAccessibility(this, 2)

    }

    /**
     * Refreshes the shortcut header and redraws existing rows without rebuilding the menu. If no
     * adapter exists yet, the list itself is left untouched.
     */
    override fun onRestart() {
        shortcutHeader.updateShortcut()
        adapter?.notifyDataSetChanged()
    }

    override fun bindViewModel() {
        // Builds the account's side menu asynchronously and redraws the list only once that build
        // succeeds.
        app.mail.util.MailUtils.subscribeSingleWithLog(SideMenuFactory.buildSideMenu(baseActivity, viewModel.account).doOnSuccess({ refreshList() }), "")
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Any non-null itemResults value only triggers a redraw on the main thread. The value is
        // replaced by the current account, which refreshList ignores.
        val itemResultObservable = viewModel.itemResults.filter { it != null }.map { viewModel.account }
                .observeOn(AndroidSchedulers.mainThread())
        val itemResultObserver = LambdaObserver({ _: Account -> refreshList() }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        itemResultObservable.subscribe(itemResultObserver)
        // Both observers go into the caller's disposables, so the owner can dispose them together.
        // Errors go to RxJava's missing-error handler.
        disposables.add(itemResultObserver)

        // Non-null eventSubject values rebuild the menu through bindViewModel, composed with
        // RxHelper.fromMailPool. The list then refreshes from that build's success callback.
        val eventObservable = viewModel.eventSubject.filter { it != null }.map { viewModel.account }
                .compose(RxHelper.fromMailPool<Account>())
        val eventObserver = LambdaObserver({ _: Account -> bindViewModel() }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        eventObservable.subscribe(eventObserver)
        disposables.add(eventObserver)
    }

    override fun onRelease() {
    }

    /**
     * On the first call, headers and the footer are added before setAdapter, which older ListView
     * versions require. Later calls only notify the adapter and re-expand groups.
     */
    fun refreshList() {
        if (adapter == null) {
            Logger2.debug("SideMenuFragment", "[sideMenu] list data changed init")
            listView.addHeaderView(shortcutHeader.rootView)
            listView.addHeaderView(paddingHeader)
            listView.addFooterView(paddingFooter)
            listView.setAdapter(SideMenuAdapter(fragment, viewModel, this).also {
                adapter = it
            })
            listView.setOnGroupClickListener(this)
            listView.setOnChildClickListener(this)

            listView.contentDescription = viewModel.account.displayName + fragment.getString(R.string.accessibility_sidemenu_folder)
        }
        adapter?.notifyDataSetChanged()

        // Every group that reports items is expanded on each refresh, so a group the user
        // collapsed opens again on the next refresh.
        adapter?.let { adapter ->
            for (position in 0 until adapter.groupCount) {
                // a failing group must not stop the others
                try {
                    val group = adapter.getGroup(position)
                    if (group?.hasItems() == true) {
                        listView.expandGroup(position)
                    }
                } catch (e: Throwable) {
                    // Logs the failure and moves on to the next group position.
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        }
    }

    /**
     * Returning false lets ExpandableListView toggle the group after this handler, and returning
     * true consumes the click. If there is no adapter or no group, the click is left to the list.
     */
    override fun onGroupClick(parent: ExpandableListView?, v: View, groupPosition: Int, id: Long): Boolean {
        val group = adapter?.getGroup(groupPosition)
        if (group != null) {
            val hasItems = group.hasItems()
            val folder = group.folder
            // The toggle happens after this handler returns, so ids -2 and -3 store the inverse of
            // the current expansion. For example, tapping a collapsed -2 group saves true, and a
            // null parent counts as collapsed.
            if (hasItems) {
                (folder as SFolder).let {
                    if (it.id == -2L) {
                        viewModel.account.settings.setSideMenuMyMenuFolderOpen(!(parent?.isGroupExpanded(groupPosition) ?: false))
                    } else if (it.id == -3L) {
                        viewModel.account.settings.setSideMenuSortMenuFolderOpen(!(parent?.isGroupExpanded(groupPosition) ?: false))
                    }
                }
                MailUtils.requestAccessibilityFocus(v)
                return false
            } else {
                (folder as SFolder).let {
                    if (it.id == -7L) {
                        MailHelper.getTaskManager().sendEvent(
                                baseActivity,
                                "\uba54\ub274_\ud3f4\ub354\uc120\ud0dd",
                                mapOf("\ud3f4\ub354ID" to "setting"))
                        // SINGLE_TOP with CLEAR_TOP reuses an existing settings screen in the task
                        // and removes the activities above it, instead of stacking a second copy.
                        val settingIntent = Intent(baseActivity.applicationContext, MainSettingActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                        // The settings screen sets no result; there is nothing to act on when it returns.
                        baseActivity.launchForResult(settingIntent) { }
                    } else if (it.id == -11L) {
                        val settingIntent = Intent(baseActivity, TestActivity::class.java)
                        baseActivity.startActivityFromContext(settingIntent)
                    } else if (it.id == -8L) {
                        MailHelper.getTaskManager().sendEvent(
                                baseActivity,
                                "\uba54\ub274_\ud3f4\ub354\uc120\ud0dd",
                                mapOf("\ud3f4\ub354ID" to "notice"))
                        // Falls back to a fixed default when no time was stored. EnvManager's
                        // application must already be set, or the non-null assertion throws.
                        val lastEnterTime = PreferenceUtils.getString(EnvManager.getInstance().application!!, "lastEnterNoticeTime", "19820822000000")
                        AppUtils.openNotice(baseActivity, lastEnterTime, "")
                    } else if (folder !is CustomFolder) {
                        viewModel.changeFolder(baseActivity, folder)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Only a non-CustomFolder child switches folders and consumes the click. A CustomFolder child,
     * or a missing adapter, returns false so the list applies its default handling.
     */
    override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        val folder = adapter?.getChild(groupPosition, childPosition)
        if (folder != null && folder !is CustomFolder) {
            viewModel.changeFolder(baseActivity, folder)
        } else {
            return false
        }
        return true
    }

    /**
     * Each shortcut row maps to one menuItemResult folder: unread to primary, important to
     * tertiary and attach to secondary. If that folder is null, the tap does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.side_folder_unread -> viewModel.menuItemResult.primaryFolder?.let { viewModel.changeFolder(baseActivity, it) }
            R.id.side_folder_important -> viewModel.menuItemResult.tertiaryFolder?.let { viewModel.changeFolder(baseActivity, it) }
            R.id.side_folder_attach -> viewModel.menuItemResult.secondaryFolder?.let { viewModel.changeFolder(baseActivity, it) }
        }
    }
}
