/*
 * Shows one mail folder's message list and keeps it tied to the account, sync and notification
 * services. onCreate resolves the folder, checks that its account exists, warns about notification
 * settings, builds the MailListViewModel, clears the shared selection and starts a folder sync.
 * onCreateView builds MailListBinding from the inflated layout, and onViewCreated then creates the
 * header, list and side views around the view model, registers the list view with
 * ListUpdateHolder, requeues the folder's sync and wires the click listeners. onDismiss and
 * onStart cooperate through fromBackground to cancel the notification and sync again, and
 * updateFab sets the host activity's floating button and drawer lock from the list mode.
 */
package net.daum.android.mail.list

import androidx.drawerlayout.widget.DrawerLayout
import android.widget.Toast
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import account.AccountManager2
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseAppThemeScreenActivity
import app.dispatch3.ActionCallback
import app.dispatch3.ListenerRegistry
import app.folder.AppUtils
import app.folder.ToastNotifier
import app.fragment.BaseFragment
import app.mail.ArgumentAccessor
import app.mail.sync.ListUpdateHolder
import app.mail.sync.UISyncManager
import app.mail.sync2.ActivityHost
import app.mail.sync2.MailListClickListener
import app.mail.ui2.FromViewViewModelFactory
import app.ui.Logger2
import app.ui.binding.MailListBinding
import app.view.animation.getThemeDrawableId
import app.view.animation.maskEmail
import accountutil.FolderAccounts
import app.util2.ViewUtils
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import util.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.view.MailListHeaderView
import net.daum.android.mail.list.view.MailListSideView
import net.daum.android.mail.list.view.MailListView
import androidx.viewbinding.ViewBindings
import app.dialog2.SelectedMessages

/**
 * This fragment lists one folder's messages. It stays registered in ListenerRegistry.listeners
 * from onCreate until onDestroy, and adds its MailListView to ListUpdateHolder while attached.
 */
class BaseMessageListFragment : BaseFragment(), LifecycleObserver, ActionCallback {
    /**
     * Assigned in onCreate, which throws through the trailing !! when neither the arguments nor
     * the saved state give a folder. onSaveInstanceState writes it back under "backup_folder" so a
     * recreated fragment without arguments can still find it.
     */
    lateinit var folder: SFolder
    /**
     * Non-null only from the end of onCreateView until onDestroyView. updateIcons dereferences it
     * with !!, so it must only run while the view exists, as it does from onViewCreated and
     * onResume.
     */
    var binding: MailListBinding? = null
    /**
     * Left unassigned when onCreate returns early for a missing account, which is why onStop and
     * onViewCreated test isInitialized before touching it.
     */
    lateinit var viewModel: MailListViewModel
    /**
     * Set by onDismiss and consumed, then reset, by the next onStart, so each dismiss triggers at
     * most one notification cancel and sync.
     */
    private var fromBackground: Boolean = false

    /**
     * Assigned only in onViewCreated, and only when its guard passes.
     */
    lateinit var headerView: MailListHeaderView
    /**
     * Also the object registered with ListUpdateHolder; onDetach and onViewCreated check
     * isInitialized before removing it, since reading an unassigned lateinit throws.
     */
    lateinit var mailListView: MailListView
    /**
     * Built alongside headerView from the same fragment and view model.
     */
    lateinit var sideView: MailListSideView

    /**
     * Safe cast, so this returns null both when the activity is not an ActivityHost and when the
     * fragment is detached; updateFab then does nothing.
     */
    fun getListHost() : ActivityHost? {
        return activity as? ActivityHost
    }

    /**
     * Resolves each button's drawable through getThemeDrawableId, so the icons follow the theme
     * current at the time of the call. Skipped when the fragment has no context; binding must
     * already be set or the !! throws.
     */
    fun updateIcons() {
        context?.let {
            binding!!.menuBtn.setImageResource(getThemeDrawableId(it, R.drawable.btn_m_hamburger))
            binding!!.menuBtn.setBackgroundResource(getThemeDrawableId(it, R.drawable.selector_ripple_top_touch_circle))
            binding!!.searchBtn.setImageResource(getThemeDrawableId(it, R.drawable.btn_i_search))
            binding!!.editBtn.setImageResource(getThemeDrawableId(it, R.drawable.btn_all_list))
        }
    }

    /**
     * The order matters: folder first, since the account comes from it; then the account, since
     * the view model factory needs it; then the view model, which the notification cancel and sync
     * read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments win over saved state. A bundle without a usable folder yields null and falls
        // through to the next source. Example: a recreated fragment with no arguments but a saved
        // "backup_folder" gets that folder; with neither, the !! throws a NullPointerException.
        // API 33 and above read through ArgumentAccessor; older versions use the deprecated
        // getSerializable with a safe cast, which turns a wrong type into null.
        folder = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArgumentAccessor.getFolderKeyArg(bundle) as SFolder?
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable("key_folder") as? SFolder
            }
        } ?: savedInstanceState?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArgumentAccessor.getBackupFolderArg(bundle) as SFolder?
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable("backup_folder") as? SFolder
            }
        }!!

        // When no account matches the folder's account id, the start activity is opened and
        // onCreate stops here. folder is set but viewModel is not, and later callbacks are guarded
        // for that.
        val account = AccountManager2.instance.getAccountById(folder.getAccountId())
        if (account == null) {
            AppUtils.openStartActivity(activity as Activity)
            return
        }

        // With notifications allowed, only a Do Not Disturb state gives a warning. With
        // notifications blocked, a snackbar with an action is shown instead.
        if (!app.misc.AppUiHelper.areNotificationsBlocked(activity)) {
            val currentInterruptionFilter =
                ((activity?.getSystemService(Context.NOTIFICATION_SERVICE)) as? NotificationManager)?.currentInterruptionFilter
            // Any Do Not Disturb mode shows the toast. INTERRUPTION_FILTER_ALL, or
            // a null manager, shows nothing.
            if (currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE || currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                // Raised during onCreate, so it repeats each time the fragment is created while Do
                // Not Disturb is active.
                ToastNotifier(
                    activity,
                    Toast.LENGTH_SHORT,
                    getString(R.string.setting_alarm_do_not_disturb_warning)
                ).showToast()
            }
        } else {
            // Its action is handled by MailListClickListener with code 0. The view listeners set
            // in onViewCreated use code 1.
            createSnackbar(
                getString(R.string.setting_alarm_system_noti_off_warning),
                getString(R.string.setting_alarm_system_noti_off_warning_action),
                0, MailListClickListener(this, 0)
            )
        }

        // Owned by this fragment, so the same instance is returned when the fragment is recreated
        // under the same owner. The factory receives the resolved account and the value 1.
        viewModel = ViewModelProvider(
            this,
            FromViewViewModelFactory(
                account,
                1
            )
        )[MailListViewModel::class.java]
        // Reset to 0 on every onCreate. onStop sets the same value when the activity finishes.
        viewModel.currentListMode = 0

        if (MailApplication.debugForceLog) {
            account.getId()
            viewModel.account.getId()
        }

        // Cancels the account's new-mail notification before syncing, since the list being opened
        // now shows that mail.
        MailUtils.cancelNewMailNotification(viewModel.account)
        MailListViewModel.syncFolderAllAccounts(viewModel, folder)
        // SelectedMessages.holder is shared, so any selection left by an earlier list is dropped
        // before this list starts.
        SelectedMessages.holder.value.clear()
        // The contains check keeps a single entry per fragment even if onCreate runs again on the
        // same instance.
        if (!ListenerRegistry.listeners.contains(this)) {
            ListenerRegistry.listeners.add(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The email is masked before logging. A missing folder account makes maskedEmail null,
        // which toString turns into the text "null"; a null folder id is logged as empty.
        val maskedEmail = FolderAccounts.getFolderAccount(folder)?.getEmail()?.maskEmail()
        Logger2.printLog(
            Log.VERBOSE,
            "BaseMessageListFragment",
            ViewUtils.concat4(
                "[BaseMessageListFragment] onCreateView ",
                maskedEmail.toString(),
                "/",
                folder.getFolderId().orEmpty()
            )
        )

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_message_list, container, false)
        // viewId always holds the id of the lookup about to run, so when one returns null the
        // exception names that view. Example: anchor_view is found but checked_anchor_view is not,
        // so viewId is checked_anchor_view at the throw.
        var viewId = R.id.anchor_view
        // Each required view is looked up in turn, and the next lookup runs only if the previous
        // one was found. Several of them (the checked anchor, both cutout paddings, the finger
        // image, the list layout, the error icon and text, the refresh layout and icon, and the
        // shadow layout) are only checked for presence and are not passed to MailListBinding, yet
        // the layout must still contain them.
        val anchorView: View? = ViewBindings.findChildViewById<View>(rootView, R.id.anchor_view)
        if (anchorView != null) {
            viewId = R.id.checked_anchor_view
            val checkedAnchorView: View? =
                ViewBindings.findChildViewById<View>(rootView, R.id.checked_anchor_view)
            if (checkedAnchorView != null) {
                viewId = R.id.cutout_area_padding
                val cutoutAreaPadding: View? =
                    ViewBindings.findChildViewById<View>(rootView, R.id.cutout_area_padding)
                if (cutoutAreaPadding != null) {
                    viewId = R.id.cutout_area_padding_1
                    val cutoutAreaPadding1: View? =
                        ViewBindings.findChildViewById<View>(rootView, R.id.cutout_area_padding_1)
                    if (cutoutAreaPadding1 != null) {
                        viewId = R.id.edit_btn
                        // The nullable casts accept null, but a view of another class under this
                        // id throws ClassCastException.
                        val editImagButton: ImageButton? =
                            ViewBindings.findChildViewById<View>(rootView, R.id.edit_btn) as ImageButton?
                        if (editImagButton != null) {
                            viewId = R.id.fragment_list_title_checked
                            val listTitleChecked: LinearLayout? =
                                ViewBindings.findChildViewById<View>(rootView, R.id.fragment_list_title_checked) as LinearLayout?
                            if (listTitleChecked != null) {
                                viewId = R.id.fragment_list_title_normal
                                val listTitleNormal: LinearLayout? =
                                    ViewBindings.findChildViewById<View>(rootView, R.id.fragment_list_title_normal) as LinearLayout?
                                if (listTitleNormal != null) {
                                    viewId = R.id.fragment_list_toolbar
                                    val customToolbar: CustomToolbar? =
                                        ViewBindings.findChildViewById<View>(rootView, R.id.fragment_list_toolbar) as CustomToolbar?
                                    if (customToolbar != null) {
                                        viewId = R.id.guide_close_button
                                        val guideCloseButActionMode: ImageButton? =
                                            ViewBindings.findChildViewById<View>(rootView, R.id.guide_close_button) as ImageButton?
                                        if (guideCloseButActionMode != null) {
                                            viewId = R.id.guide_finger_image
                                            val guideFingerImage: ImageView? =
                                                ViewBindings.findChildViewById<View>(rootView, R.id.guide_finger_image) as ImageView?
                                            if (guideFingerImage != null) {
                                                viewId = R.id.list_footer_loading
                                                val listFooterLoading: LinearLayout? =
                                                    ViewBindings.findChildViewById<View>(rootView, R.id.list_footer_loading) as LinearLayout?
                                                if (listFooterLoading != null) {
                                                    viewId = R.id.list_layout
                                                    val activityContent: RelativeLayout? =
                                                        ViewBindings.findChildViewById<View>(rootView, R.id.list_layout) as RelativeLayout?
                                                    if (activityContent != null) {
                                                        viewId = R.id.list_top
                                                        val listTop: ImageView? =
                                                            ViewBindings.findChildViewById<View>(rootView, R.id.list_top) as ImageView?
                                                        if (listTop != null) {
                                                            viewId = R.id.menu_btn
                                                            val menuButton: ImageButton? =
                                                                ViewBindings.findChildViewById<View>(rootView, R.id.menu_btn) as ImageButton?
                                                            if (menuButton != null) {
                                                                viewId = R.id.message_list_back_icon
                                                                val backBut: ImageView? =
                                                                    ViewBindings.findChildViewById<View>(rootView, R.id.message_list_back_icon) as ImageView?
                                                                if (backBut != null) {
                                                                    viewId =
                                                                        R.id.message_list_checked_number
                                                                    val checkedNum: TextView? =
                                                                        ViewBindings.findChildViewById<View>(rootView, R.id.message_list_checked_number) as TextView?
                                                                    if (checkedNum != null) {
                                                                        viewId = R.id.message_list_error
                                                                        val errorRL: RelativeLayout? =
                                                                            ViewBindings.findChildViewById<View>(rootView, R.id.message_list_error) as RelativeLayout?
                                                                        if (errorRL != null) {
                                                                            viewId =
                                                                                R.id.message_list_error_icon
                                                                            val errorIcon: ImageView? =
                                                                                ViewBindings.findChildViewById<View>(rootView, R.id.message_list_error_icon) as ImageView?
                                                                            if (errorIcon != null) {
                                                                                viewId =
                                                                                    R.id.message_list_error_text
                                                                                val errorTv: TextView? =
                                                                                    ViewBindings.findChildViewById<View>(rootView, R.id.message_list_error_text) as TextView?
                                                                                if (errorTv != null) {
                                                                                    viewId =
                                                                                        R.id.message_list_guide
                                                                                    val guide: RelativeLayout? =
                                                                                        ViewBindings.findChildViewById<View>(rootView, R.id.message_list_guide) as RelativeLayout?
                                                                                    if (guide != null) {
                                                                                        viewId =
                                                                                            R.id.message_list_refresh
                                                                                        val refreshRL: RelativeLayout? =
                                                                                            ViewBindings.findChildViewById<View>(rootView, R.id.message_list_refresh) as RelativeLayout?
                                                                                        if (refreshRL != null) {
                                                                                            viewId =
                                                                                                R.id.message_list_title
                                                                                            val title: TextView? =
                                                                                                ViewBindings.findChildViewById<View>(rootView, R.id.message_list_title) as TextView?
                                                                                            if (title != null) {
                                                                                                viewId =
                                                                                                    R.id.message_listview
                                                                                                val listView: RecyclerView? =
                                                                                                    ViewBindings.findChildViewById<View>(rootView, R.id.message_listview) as RecyclerView?
                                                                                                if (listView != null) {
                                                                                                    viewId =
                                                                                                        R.id.message_refresh_wrap
                                                                                                    val swipe: SwipeRefreshLayout? =
                                                                                                        ViewBindings.findChildViewById<View>(rootView, R.id.message_refresh_wrap) as SwipeRefreshLayout?
                                                                                                    if (swipe != null) {
                                                                                                        viewId =
                                                                                                            R.id.refresh_icon
                                                                                                        val refreshIcon: ImageView? =
                                                                                                            ViewBindings.findChildViewById<View>(rootView, R.id.refresh_icon) as ImageView?
                                                                                                        if (refreshIcon != null) {
                                                                                                            viewId =
                                                                                                                R.id.scroll_shadow_layout
                                                                                                            val cvListTopShadow: LinearLayout? =
                                                                                                                ViewBindings.findChildViewById<View>(rootView, R.id.scroll_shadow_layout) as LinearLayout?
                                                                                                            if (cvListTopShadow != null) {
                                                                                                                viewId =
                                                                                                                    R.id.search_btn
                                                                                                                val searchButton: ImageButton? =
                                                                                                                    ViewBindings.findChildViewById<View>(rootView, R.id.search_btn) as ImageButton?
                                                                                                                if (searchButton != null) {
                                                                                                                   // The root is cast to RelativeLayout, so the root of
                                                                                                                   // fragment_message_list must be one. Only views that
                                                                                                                   // pass every check above reach this constructor.
                                                                                                                   binding = MailListBinding(
                                                                                                                       rootView as RelativeLayout,
                                                                                                                       anchorView,
                                                                                                                       editImagButton,
                                                                                                                       listTitleChecked,
                                                                                                                       listTitleNormal,
                                                                                                                       customToolbar,
                                                                                                                       guideCloseButActionMode,
                                                                                                                       listFooterLoading,
                                                                                                                       listTop,
                                                                                                                       menuButton,
                                                                                                                       backBut,
                                                                                                                       checkedNum,
                                                                                                                       errorRL,
                                                                                                                       guide,
                                                                                                                       title,
                                                                                                                       listView,
                                                                                                                       swipe,
                                                                                                                       searchButton
                                                                                                                   )

                                                                                                                    // This same view is handed to onViewCreated, which
                                                                                                                    // looks up its click targets on it.
                                                                                                                    return binding!!.root
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName reports the full resource name
        // of the id that was missing.
        throw NullPointerException(
            "Missing required view with ID: " +
                rootView.resources.getResourceName(viewId)
        )
    }

    /**
     * Pairs with the registration at the end of onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ListenerRegistry.listeners.remove(this)
    }

    /**
     * The fragment can outlive its view, so the binding is dropped here to release the old
     * hierarchy; onCreateView builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Detach is where the list view leaves ListUpdateHolder. Without the isInitialized check, a
     * fragment whose onViewCreated guard failed would throw here.
     */
    override fun onDetach() {
        super.onDetach()

        if (this::mailListView.isInitialized) {
            ListUpdateHolder.instance.listeners.remove(mailListView)
        }
    }

    /**
     * Reapplies the themed icons on every resume, with the binding in place.
     */
    override fun onResume() {
        super.onResume()

        updateIcons()
    }

    /**
     * Writes the key that onCreate's pre-API-33 branch reads back from savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("backup_folder", folder)
    }

    /**
     * Does nothing unless onDismiss has run since the last start.
     */
    override fun onStart() {
        super.onStart()

        // The flag is cleared before the work, so a second onStart without another dismiss skips
        // this block.
        if (fromBackground) {
            Logger2.printLog(Log.INFO, "BaseMessageListFragment", "[push] onStart from background clear noti")
            fromBackground = false
            MailUtils.cancelNewMailNotification(viewModel.account)
            MailListViewModel.syncFolderAllAccounts(viewModel, folder)
        }
    }

    /**
     * Cleanup runs only when the activity itself is finishing, not on an ordinary stop, and only
     * when onCreate got as far as the view model.
     */
    override fun onStop() {
        super.onStop()

        // Example: the user leaves with three messages selected and the activity finishes, so the
        // holder is cleared, the mode goes back to 0, and observers are sent a copy of the
        // holder's list taken right after the clear.
        if (getActivity()?.isFinishing == true && this::viewModel.isInitialized) {
            SelectedMessages.holder.value.clear()
            viewModel.currentListMode = 0
            viewModel.publishMessageList(SelectedMessages.holder.value.copyList())
        }
    }

    /**
     * Builds the list's helper views only once the view hierarchy and the view model both exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipped under StartActivity and when onCreate returned early without a view model, so no
        // list views or listeners are created in those cases.
        if (getActivity() != null && getActivity() !is StartActivity && this::viewModel.isInitialized) {
            headerView = MailListHeaderView(this, viewModel)
            // A recreated view reuses this fragment, so the previous MailListView is unregistered
            // first; otherwise the old and new list views would both stay in ListUpdateHolder.
            if (this::mailListView.isInitialized) {
                ListUpdateHolder.instance.listeners.remove(mailListView)
            }
            // Header, list and side views all share this fragment and the same view model
            // instance.
            mailListView = MailListView(this, viewModel)
            sideView = MailListSideView(this, viewModel)
            // Registered after removing any older list view, so ListUpdateHolder holds at most one
            // list view from this fragment at a time.
            ListUpdateHolder.instance.addListener(mailListView)

            // Requeue the sync of this account's folder
            val syncManager = ListUpdateHolder.instance
            val account = viewModel.account
            val currentFolder = folder
            if (account != null && currentFolder != null) {
                // Both calls build the key from the same account and folder, so the entry removed
                // from runningSyncs is the one queued again.
                syncManager.runningSyncs.remove(UISyncManager.getCacheKey(account, currentFolder))
                // Runs after the removal above, so runningSyncs no longer holds this key when it
                // is handed to syncStateTracker.
                syncManager.syncStateTracker.onNext(UISyncManager.getCacheKey(account, currentFolder))
            }

            // All six ids are among those onCreateView required, so each findViewById finds a
            // view. Every one shares a MailListClickListener with code 1.
            for (viewId in intArrayOf(R.id.menu_btn, R.id.search_btn, R.id.edit_btn, R.id.message_list_refresh, R.id.fragment_list_toolbar, R.id.list_top)) {
                view.findViewById<View>(viewId).setOnClickListener(MailListClickListener(this, 1))
            }

            // Runs here because the binding now exists; onResume applies the icons again later.
            updateIcons()
        }
    }

    /**
     * ActionCallback requires this method, but the fragment does nothing on it; only onDismiss
     * changes state.
     */
    override fun onAction() {
    }

    /**
     * Marks the fragment so that its next onStart cancels the new-mail notification and syncs the
     * folder again.
     */
    override fun onDismiss() {
        fromBackground = true
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The host is cast to MailListActivity and the fragment's activity to
     * BaseAppThemeScreenActivity, so both casts throw if the host is another ActivityHost.
     * Outcomes: when isCurrentListMode() is false on a tablet, the button is hidden if the panel
     * is visible and shown if not; when it is false on a phone, the button is hidden; when it is
     * true, the button is shown.
     */
    fun updateFab() {
        getListHost()?.let { activity ->
            val binding = (activity as MailListActivity).binding
            // Read once for the tablet checks, then asked again in the final branch.
            val isNormalMode = viewModel.isCurrentListMode()
            val readStatusBinding = binding.readStatus

            // Only the case where isCurrentListMode() is false on a tablet returns early and
            // changes the drawer lock; every other case falls through to the plain show or hide
            // below.
            if (!isNormalMode) {
                if ((getActivity() as BaseAppThemeScreenActivity).isTabletMode) {
                    // Only VISIBLE counts; an INVISIBLE or GONE panel takes the show-and-lock
                    // path.
                    if ((readStatusBinding.panelLayout as RelativeLayout).visibility == View.VISIBLE) {
                        readStatusBinding.floatingButton.hide()
                        // While the panel is visible, the
                        // drawer can be opened.
                        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        return
                    }
                    readStatusBinding.floatingButton.show()
                    // While the panel is not visible,
                    // the drawer is kept shut.
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    return
                }
            }

            // Reached on phones in either mode, and on tablets when isCurrentListMode() is true.
            // The drawer lock is left as it is here.
            if (!viewModel.isCurrentListMode()) {
                readStatusBinding.floatingButton.hide()
            } else {
                readStatusBinding.floatingButton.show()
            }
        }
    }
}
