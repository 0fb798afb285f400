/*
 * Shows the side menu drawer content for one account. It gets a SideMenuViewModel through the
 * factory, takes the account from its arguments, and passes the view model to the folder, account,
 * profile and progress views it builds. Drawer callbacks drive the view model: opening the drawer
 * starts folder syncs, and closing it or pausing the fragment sets the list back to folder mode
 * without animation. The drawer listener is added in onCreateView and removed in onDestroyView. If
 * view model setup throws, the host activity is finished.
 */
package app.mail

import androidx.lifecycle.ViewModelProvider
import app.ui.LogHelper
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import app.base.BaseAppCompatActivity
import app.fragment.BaseFragment
import app.mail.sync.ListUpdateHolder
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util3.MailUtils
import app.view.animation.maskEmail
import androidx.drawerlayout.widget.DrawerLayout
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.sidemenu.view.AccountMenuListView
import net.daum.android.mail.sidemenu.view.FolderMenuListView
import net.daum.android.mail.sidemenu.view.ProfileView
import net.daum.android.mail.sidemenu.view.ProgressView
import sidemenu.FolderSource
import sidemenu3.SideMenuController
import unnamed.CommonUtils

class SideMenuFragment : BaseFragment(), DrawerLayout.DrawerListener, android.view.View.OnClickListener {

    /**
     * This stays null when onCreate fails, so every use goes through a safe call.
     */
    var viewModel: SideMenuViewModel? = null
    lateinit var expandLayer: ViewGroup
    lateinit var expandBtn: ImageButton
    /**
     * This must be set before onCreate so the factory and view model receive it. When it is
     * non-null it must be a SideMenuController, because every use casts it to that type.
     */
    var drawerHost: FolderSource? = null
    /**
     * The lateinit views are assigned only when the host is a BaseAppCompatActivity. With any
     * other host they stay unset, and reading them throws.
     */
    lateinit var folderListView: ListView
    lateinit var accountListView: ListView
    lateinit var accountMenuListView: AccountMenuListView
    lateinit var rootView: View

    /**
     * Only matters while touch exploration is on. The folder list
     * wins when shown and the account list gets the refresh otherwise.
     */
    fun focusVisibleListView() {
        val context = getContext()
        if (MailUtils.isTouchExplorationActive(context)) {
            val visibleView = if (folderListView.getVisibility() == View.VISIBLE) folderListView else accountListView
            MailUtils.postAccessibilityRefresh(visibleView)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerOpened(drawerView: View) {
        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] onDrawerOpened")
        focusVisibleListView()
        // Opening the drawer schedules both the local menu rebuild and the remote folder-list
        // request.
        viewModel?.syncFolders()
    }

    override fun onDrawerClosed(drawerView: View) {
        Logger2.verbose("SideMenuFragment", "[sideMenu] onDrawerClosed")
        // This resets to the folder list so the next open starts there. setState emits nothing if
        // the mode is already FOLDER_LIST.
        viewModel?.setState(ListMode.FOLDER_LIST, false)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * The factory reads the arguments and drawerHost only when create runs, which happens during
     * onCreate.
     */
    val viewModelFactory = SideMenuViewModelFactory(this)
    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.side_menu_profile_expand_btn, R.id.side_menu_profile_layer -> {
                viewModel?.let {
                    // Any mode other than FOLDER_LIST switches back to the folder list, so the
                    // header acts as a two-way toggle.
                    if (it.state == ListMode.FOLDER_LIST) {
                        it.setState(ListMode.ACCOUNT_LIST, true)
                    } else {
                        it.setState(ListMode.FOLDER_LIST, true)
                    }
                }
                // This runs after the toggle so the accessibility refresh goes to the list that is
                // now visible.
                focusVisibleListView()
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The value stays null if anything in the try block throws, and the check at the end then
        // finishes the activity.
        var result: Boolean? = null
        try {
            val provider = ViewModelProvider(this, viewModelFactory)
            // ViewModelProvider returns the retained instance when the fragment is recreated, and
            // the factory runs only the first time. The apply block therefore refreshes the host
            // and account on a reused model.
            viewModel = (provider.get(SideMenuViewModel::class.java) as SideMenuViewModel).apply {
                drawerHost = this@SideMenuFragment.drawerHost
                val account: Account? = getArguments()?.let {
                    // On API 33 and later the account is read through ArgumentAccessor; earlier
                    // releases use getSerializable. In both cases a missing or wrong-typed value
                    // gives null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ArgumentAccessor.getAccountArg(it)
                    } else {
                        it.getSerializable("account") as? Account
                    }
                } as Account?

                if (account != null) {
                    // Emails are masked before logging, and the old account may be null-safe
                    // printed as null.
                    Logger2.printLog(Log.INFO, "SideMenuFragment", "[sideMenu] viewmodel account from " + this.account?.getEmail()?.maskEmail() + " new account " + account.getEmail().maskEmail())
                    this.account = account
                }
                // Registered here. The view model's onCleared() removes the same listener.
                ListUpdateHolder.instance.addListener(accountCallback)
            }
            // This is reached only when the provider, the factory and the listener registration
            // all succeeded.
            result = true
        } catch (e: Throwable) {
            // Both branches only log the throwable. It is swallowed, and the null result decides
            // what happens next.
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        // An example is arguments without an account: the factory throws IllegalArgumentException,
        // it is caught above, and the host activity finishes.
        if (result != true) {
            val activity = getActivity()
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View? {
        val base = getActivity()
        // Any other host gets an empty View, so none of the lateinit views or drawer hooks are set
        // up.
        if (base is BaseAppCompatActivity) {
            val dataBinding = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_side_menu, container, false)
            rootView = dataBinding
            expandLayer = dataBinding.findViewById(R.id.side_menu_profile_layer)
            expandBtn = dataBinding.findViewById(R.id.side_menu_profile_expand_btn)
            folderListView = dataBinding.findViewById(R.id.menu_listview)
            accountListView = dataBinding.findViewById(R.id.account_listview)
            expandLayer.setOnClickListener(this)
            expandBtn.setOnClickListener(this)
            val host = drawerHost
            if (host != null) {
                (host as SideMenuController).drawerLayout?.let {
                    // The listener is removed before it is added, so a repeated onCreateView
                    // leaves exactly one registration.
                    it.removeDrawerListener(this)
                }
            }
            val host2 = drawerHost
            if (host2 != null) {
                (host2 as SideMenuController).drawerLayout?.let {
                    it.addDrawerListener(this)
                }
            }
            return dataBinding
        } else {
            return View(getActivity())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val host = drawerHost
        if (host != null) {
            // This undoes the registration done in onCreateView, so a destroyed view no longer
            // receives drawer callbacks.
            val drawer = (host as SideMenuController).drawerLayout
            if (drawer != null) {
                drawer.removeDrawerListener(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen also resets to folder mode without animation, as closing the drawer
        // does.
        viewModel?.setState(ListMode.FOLDER_LIST, false)
    }

    override fun onResume() {
        super.onResume()
        // The host theme is reapplied on every resume.
        val host = drawerHost
        if (host != null) {
            (host as SideMenuController).applyTheme()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This uses the same host check as onCreateView, so the views are built only when the real
        // layout was inflated.
        if (getActivity() is BaseAppCompatActivity && viewModel != null) {
            // These views look up their views in the fragment's view and bind themselves to the view
            // model when constructed; only the account menu view is kept.
            FolderMenuListView(this, viewModel!!)
            // Only the account menu view is kept in a field; the other views are held by whatever
            // they bind to.
            accountMenuListView = AccountMenuListView(this, viewModel!!)
            ProfileView(this, viewModel!!)
            ProgressView(this, viewModel!!)
        }
        // 게정 / 폴더 로딩
        viewModel?.syncFolders()
        // A new view model already starts in FOLDER_LIST, and onPause resets it there. In those
        // cases this call emits nothing.
        viewModel?.setState(ListMode.FOLDER_LIST, true)
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
