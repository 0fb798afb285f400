/*
 * Shows the mail list for the default account and decides which folder to open, either a folder
 * kept in the companion object or one resolved from query parameters of the launching intent's uri
 * and passed to a FolderResolver. onCreate restores that folder from saved state and builds the
 * tablet pane manager and side menu, and onDestroy writes the current folder back for the next
 * instance. Activity results, starts from background and a password setting raise flags that
 * onResume and onRestart consume. Back press goes through the side menu, the list fragment and the
 * tablet read pane in turn, and finishes only on a second unhandled press within four seconds.
 */
package net.daum.android.mail.list

import android.content.Context
import android.util.Log
import account.AccountManager2
import app.ui.Logger2
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.datastore.preferences.protobuf.CutoutUtils
import app.base.BaseSyncActivity
import app.listener.DispatchingClickListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.RxHelper
import app.folder.SchemeRequest
import app.dao.MailDao
import app.dao.MessageDao
import app.update.DeviceIdManager
import app.update.EnvManager
import app.sync.request.SyncEvent
import app.ui.model.NotModifiedException
import extension.ViewAnimationExt
import app.view.animation.maskEmail
import app.folder2.SFolderFactory
import accountutil.FolderAccounts
import app.util3.AccessibilityUtils
import io.reactivex.Completable
import app.dispatch2.DispatchLambda
import app.mail.sync2.ActivityHost
import app.mail.sync2.FolderResolveCallback
import app.mail.sync2.MailListActivityAction
import app.mail.sync2.MailListUtils
import app.mail.sync2.ResultPredicate
import app.log.LogFileWriter
import sidemenu3.SideMenuController
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.databinding.ActivityMailBinding
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.list.activity.tablet.TableViewManager
import net.daum.android.mail.read.base.ReadActivity
import push.PushRegistrar
import readpager.ReadPagerListener
import app.mail.folder.FolderResolver
import app.mail.ListMode
import mail.sync.SyncResultCode
import app.account.command.MailDataTask
import app.util.Extensions
import folders.FolderFinder
import util.MailExtensions

class MailListActivity : BaseSyncActivity(), ActivityHost, ReadPagerListener {
    /**
     * Chosen per device: 0 when CutoutUtils reports that legacy system UI flags are in use,
     * otherwise 1.
     */
    override val fullscreenFlags: Long
        get() = if (CutoutUtils.usesLegacySystemUiFlags()) 0L else 1L

    /**
     * listFragment prefers this cached reference and looks one up only while it is null;
     * handleActivityResult calls updateFab only on this cached one.
     */
    var cachedListFragment: BaseMessageListFragment? = null
    var folderNavigator: SideMenuController? = null

    lateinit var binding: ActivityMailBinding

    /**
     * These flags are consumed in onResume, which runs at most one refresh branch per resume. The
     * order is the application's setting flag, then the pop-stack flag, then the background flag,
     * so a lower flag stays set until a later resume reaches it.
     */
    private var needsRefreshFromBackground = false
    private var needsRefreshFromPopStack = false
    /**
     * Extras from the last OK result of a write, read, search or setting screen; onResume reads
     * "readDeleted" from them.
     */
    private var pendingResultExtras: Bundle? = null

    /**
     * Starts at 0, so on the first back press the elapsed time is the whole clock value, falls
     * outside 0..4000 and only shows the snackbar.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Set in onCreate when the password setting is on, so that showPermissionOrEvaluation runs
     * once in onRestart instead of during creation.
     */
    private var needsSyncOnRestart = false

    var tableViewManager: TableViewManager? = null
        private set

    /**
     * Null while finishing. Otherwise it is the list fragment's folder, or the current account's
     * default folder when there is no fragment or its folder getter throws.
     */
    val currentFolder: SFolder?
        get() {
            if (isFinishing) return null

            val folder = tryOrNull { listFragment?.folder }

            return folder ?: getCurrentAccount()?.settings?.defaultFolder
        }

    val listFragment: BaseMessageListFragment?
        get() {
            return cachedListFragment ?: findListFragment()
        }

    /**
     * Looks by container id first, then by tag. The as? casts make a fragment of another type
     * count as absent.
     */
    private fun findListFragment(): BaseMessageListFragment? {
        return supportFragmentManager.findFragmentById(R.id.list_fragment_container) as? BaseMessageListFragment
                ?: supportFragmentManager.findFragmentByTag("net.daum.android.mail.tag.mail_list_fragment") as? BaseMessageListFragment
    }

    /**
     * When fromInit is set, or there is no list fragment, or its folder is null or throws, the old
     * fragments are removed first. A new or different folder is dispatched through ensureOnStart,
     * while the folder already shown only triggers a sync.
     */
    fun goFolder(folder: SFolder, fromInit: Boolean) {
        Logger2.printLog(Log.INFO, TAG, "[list/activity] goFolder ${FolderAccounts.getFolderAccount(folder)?.email?.let { it.maskEmail() }}/${folder.displayName} fromInit=$fromInit")
        if (fromInit || listFragment == null || tryOrNull { listFragment?.folder } == null) {
            tryOrNull { removeFragments() }
        }

        if (fromInit || listFragment == null || !MailExtensions.isSameFolder(folder, listFragment?.folder)) {
            ensureOnStart(DispatchLambda(20, folder, this))

            tableViewManager?.apply {
                // The read pane is reset only on a tablet in landscape, where list and read panes
                // share the screen.
                if (mailListActivity.isTabletMode &&
                    TableViewManager.currentOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    resetReadFragment()
                }
            }

        } else {
            Logger2.printLog(Log.INFO, TAG, "[list/activity] goFolder ${FolderAccounts.getFolderAccount(folder)?.email?.let { it.maskEmail() }}/${folder.displayName} fragment refresh")
            listFragment?.run {
                mailListView.run {
                    // Syncs the fragment's own folder with the arguments 0, 20 and true.
                    viewModel.syncAllMessages(fragment, fragment.folder, 0, 20, true)
                }
            }
        }
    }

    /**
     * A stored folder is used only when its accountId equals the current account's id. A folder
     * left over from another account falls through to the intent uri. With no uri, or a parse
     * failure, the resolver gets a null account and folder.
     */
    fun resolveStoredFolder() {
        val folder = storedFolder
        if (folder != null && folder.accountId == getCurrentAccount()?.id) {
            val stored = storedFolder!!
            val email = FolderAccounts.getFolderAccount(stored)?.email?.let { it.maskEmail() }
            Logger2.printLog(Log.INFO, TAG, "[list/activity] storedFolder#onResolve $email/${stored.displayName}/${stored.folderId}")
            goFolder(stored, true)
            return
        }

        // Resolve the folder to open from the launching intent's uri
        val resolver = FolderResolver(FolderResolveCallback(this))
        val uri: Uri? = tryOrNull { MailListUtils.parseListIntentUri(intent) }
        if (uri == null) {
            resolver.onAccountFolder(null, null)
            return
        }

        val request = SchemeRequest(uri)
        val namespace = request.host
        Logger2.printLog(Log.INFO, "MailListUtils", "[checkAction]  uri : $uri,  req.namespace : $namespace")

        when (namespace) {
            "exMessage", "exFolder" -> {
                val accountManager = AccountManager2.instance
                // A missing or non-numeric accountId becomes -2L. getAccountById then decides
                // whether that id matches an account.
                val accountId = request.queryParameter("accountId")?.toLongOrNull() ?: -2L
                val account = accountManager.getAccountById(accountId)
                // A missing folderName is passed as an empty string, and a missing folderId as
                // null.
                val exFolder = FolderFinder.findFolder(this, account, request.queryParameter("folderId"), request.queryParameter("folderName").orEmpty())
                // Both the account and the folder must be found; otherwise the resolver is asked
                // to refresh instead.
                if (account != null && exFolder != null) {
                    resolver.onAccountFolder(account, exFolder)
                } else {
                    resolver.onRefresh()
                }
            }
            "folderFromWidget", "folder", "message", "folderFromShortcut", "messageFromWidget" -> {
                // toLong throws on a malformed value. tryOrNull turns that into null and logs it
                // as an error, which also yields -2L.
                val accountId = tryOrNull { request.queryParameter("accountId")?.toLong() } ?: -2L
                val account = AccountManager2.instance.getAccountById(accountId)
                if (account == null) {
                    resolver.onRefresh()
                    return
                }

                val folderId = tryOrNull { request.queryParameter("folderId")?.toLong() }
                // The numeric folderType is mapped to a folder class. A missing or non-numeric
                // value leaves it null.
                val folderType = tryOrNull { request.queryParameter("folderType")?.let { SFolderFactory.classFor(it.toInt()) } }
                var target: SFolder? = null
                // The id, type and message lookups run only when anyNotNull returns non-null;
                // otherwise target stays null and the resolver still gets the account.
                if (ViewAnimationExt.anyNotNull(folderId, folderType) != null) {
                    val id = folderId ?: 0L
                    // A folderId of 0 or none means the folder is looked up by type. For example,
                    // folderId=0 with a folderType looks up by type, and if nothing is found,
                    // findFolder is tried with id 0. A nonzero id goes straight to findFolder.
                    target = if (id == 0L) MailDao.instance.getFolderByType(this, account.id, folderType) else null
                    if (target == null) {
                        // Without a folderType the base SFolder class is passed as the type.
                        target = Extensions.findFolder(this, account, id, folderType ?: SFolder::class.java)
                    }
                    if (target == null) {
                        // Fall back to the folder of the given message
                        val messageId = tryOrNull { request.queryParameter("messageId")?.toLong() }
                        val mailId = request.queryParameter("mailId") ?: ""
                        // A messageId is tried first. The mailId lookup runs only for an incoming
                        // cinnamon account with a non-empty mailId, and if both fail, -1L is
                        // passed to getFolder.
                        var messageFolderId: Long? = if (messageId != null) MessageDao.instance.getMessageById(this, messageId)?.folderId else null
                        if (messageFolderId == null) {
                            messageFolderId = if (account.isIncomingCinnamon && mailId.isNotEmpty()) {
                                MessageDao.instance.findByAccountMailId(this, mailId, account.id)?.folderId
                            } else {
                                null
                            }
                        }
                        target = MailDao.instance.getFolder(this, messageFolderId ?: -1L)
                    }
                }
                // target may still be null here; the resolver receives the account either way.
                resolver.onAccountFolder(account, target)
            }
            else -> resolver.onAccountFolder(null, null)
        }
    }

    /**
     * Removes the list, read and menu fragments in one transaction. commitAllowingStateLoss lets
     * this run after the state is saved, as it does from onStop when finishing. The commit is
     * scheduled rather than immediate, and a failure is logged and ignored.
     */
    fun removeFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentById(R.id.list_fragment_container)?.run {
            transaction.remove(this)
        }
        supportFragmentManager.findFragmentById(R.id.read_frame)?.run {
            transaction.remove(this)
        }
        supportFragmentManager.findFragmentById(R.id.menu_frame)?.run {
            transaction.remove(this)
        }
        tryOrNull { transaction.commitAllowingStateLoss() }
    }

    /**
     * Request code 1000 also resyncs the side menu folders. The four listed codes mark the list
     * for a refresh on the next onResume and keep the result extras. Any non-OK result hides the
     * read pane container.
     */
    fun handleActivityResult(requestCode: Int, result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                folderNavigator?.menuState?.viewModel?.syncFolders()
            }
            // Returned from write, read, search or setting
            if (requestCode == 991 ||
                requestCode == 994 ||
                requestCode == 998 ||
                requestCode == 1000
            ) {
                Logger2.verbose(TAG, "[list] update from write, read, search, setting")
                needsRefreshFromPopStack = true
                pendingResultExtras = result.data?.extras
            }
        } else {
            binding.content.readFragmentContainer.visibility = View.GONE
        }
        cachedListFragment?.updateFab()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no default account, initAccount has already opened the start screen and called
        // finish, so nothing below runs.
        if (initAccount() == null) return

        binding = ActivityMailBinding.inflate(layoutInflater)
        setBindingContent(binding)

        // A folder in the saved state wins over the companion value. If the bundle lacks
        // "key_folder" or holds another type, the companion value is kept. API 33 and later use
        // the typed getSerializable overload.
        storedFolder = if (savedInstanceState != null) {
            val folder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable("key_folder", SFolder::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable("key_folder") as? SFolder
            }
            folder ?: storedFolder
        } else {
            storedFolder
        }

        tableViewManager = TableViewManager(this)

        folderNavigator = SideMenuController(getCurrentAccount(), this)

        // A MailDataTask with code 2 is run as a Completable on the schedulers from RxHelper and
        // subscribed with the log label "cleanupFolderNotNeed".
        val cleanup = Completable.create(MailDataTask(this, 2))
            .compose(RxHelper.applyScheudlerCompletable())
        Extensions.subscribeWithLog(cleanup, "cleanupFolderNotNeed")

        with(binding.content.floatingWriteButton) {
            setOnClickListener(DispatchingClickListener(this@MailListActivity, 17))
        }

        // The device id check runs only when at least one cinnamon account exists.
        if (AccountManager2.instance.hasCinnamonAccount()) {
            updateDeviceId()
        }

        if (!EnvManager.getInstance().isPasswordEnabled) {
            MailListUtils.showPermissionOrEvaluation(getCurrentAccount(), this)
        } else {
            needsSyncOnRestart = true
        }

        // Posted after all setup above. onNewIntent posts the same action type with code 1.
        AppExecutor.post(MailListActivityAction(this, 0))
    }

    override fun onDestroy() {
        // Keeping the folder in the companion lets the next instance reopen it;
        // resolveStoredFolder still checks that it belongs to the current account.
        storedFolder = currentFolder
        folderNavigator?.run {
            // Detaches the side menu controller from the drawer before the activity goes away.
            drawerLayout.removeDrawerListener(this)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Same early exit as in onCreate when there is no default account. The read pane is reset
        // before the new intent's action is posted, and the fragments are then arranged for the
        // current orientation.
        initAccount() ?: return
        tableViewManager?.resetReadFragment()
        AppExecutor.post(MailListActivityAction(this, 1))
        tableViewManager?.arrangeFragment(TableViewManager.currentOrientation())
        MailListUtils.showMaintenanceNotice(this, getCurrentAccount(), null)
    }

    override fun onRestart() {
        super.onRestart()
        MailListUtils.checkBackgroundRestriction(this)

        // Cleared before the call so the deferred work runs only once.
        if (needsSyncOnRestart) {
            needsSyncOnRestart = false
            MailListUtils.showPermissionOrEvaluation(getCurrentAccount(), this)
        }
    }

    override fun onResume() {
        super.onResume()
        initAccount() ?: return

        if (MailApplication.isInitialized) {
            Logger2.printLog(Log.VERBOSE, TAG, "[list] view changed by setting changed (preview, threadview, swipeType)")
            // The application-wide flag is cleared here, so only the first list activity to resume
            // after it was set rebuilds the list.
            MailApplication.isInitialized = false
            listFragment?.run {
                mailListView.refreshList(true)
                mailListView.refreshLocally(0, false)
            }
        } else if (needsRefreshFromPopStack) {
            Logger2.printLog(Log.VERBOSE, TAG, "[list] update by pop stack")
            needsRefreshFromPopStack = false
            listFragment?.run {
                // Sent-notification folders always get a plain local refresh, whatever the result
                // extras hold.
                if (folder is DaumSentNotiFolder) {
                    mailListView.refreshLocally(0, false)
                } else {
                    // 메일 읽기, 삭제 결과 업데이트
                    val readUpdateCnt = if (pendingResultExtras?.getBoolean("readDeleted", false) == true) 1 else 0
                    if (readUpdateCnt > 0) {
                        mailListView.refreshLocally(readUpdateCnt, true)
                    } else {
                        mailListView.refreshLocally(0, false)
                    }
                }
            }
        } else if (needsRefreshFromBackground) {
            Logger2.printLog(Log.VERBOSE, TAG, "[list] update from background")
            needsRefreshFromBackground = false
            listFragment?.run {
                mailListView.refreshLocally(0, false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key. The value is null when the activity is
        // finishing.
        outState.putSerializable("key_folder", currentFolder)
    }

    override fun onStart() {
        super.onStart()
        GoogleApiAvailability.getInstance().run {
            val code = isGooglePlayServicesAvailable(this@MailListActivity)
            // The error dialog is shown, with request code 1, only for a missing, outdated or
            // disabled service and only when the user can resolve it.
            if ((code == ConnectionResult.SERVICE_MISSING ||
                code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                code == ConnectionResult.SERVICE_DISABLED) &&
                isUserResolvableError(code)
            ) {
                getErrorDialog(this@MailListActivity, code, 1)?.show()
            }
        }

        if (AccessibilityUtils.isTouchExplorationEnabled(this)) {
            AccessibilityUtils.postAccessibilityRefresh(findViewById<View>(R.id.menu_btn))
        }
    }

    override fun onStop() {
        super.onStop()
        // Fragments are removed only when the activity is really finishing, not on a plain stop.
        if (isFinishing) removeFragments()
    }

    override fun onStartFromBackground(fromColdStart: Boolean) {
        super.onStartFromBackground(fromColdStart)
        // Consumed by the next onResume, unless a higher-priority refresh flag is handled first.
        needsRefreshFromBackground = true
    }


    override fun handleOnBackPress() {
        // True only when the side menu shows the account list, which is switched back to the
        // folder list. Null when there is no side menu controller.
        val isMenuOpen = folderNavigator?.run {
            val menuView = menuState?.viewModel
            if (menuView?.state == ListMode.ACCOUNT_LIST) {
                menuView.setState(ListMode.FOLDER_LIST, true)
                true
            } else {
                false
            }
        }

        // Each following stage runs only while takeIfMatch gives null.
        var isHandled = ViewAnimationExt.takeIfMatch(isMenuOpen, ResultPredicate.IS_TRUE_FIRST) as Boolean?

        if (isHandled == null) {
            val isFragmentBackHandled = listFragment?.run {
                Logger2.printLog(Log.DEBUG, "BaseMessageListFragment", "[processBackPressed]  viewCreated : $viewCreated ")

                // The checks run in order: the view is not yet created, the drawer is open and
                // gets closed, the list mode check fails, or the list mode is set to 0 with all
                // selection cleared.
                when {
                    !viewCreated -> false
                    sideView.drawerLayout?.isDrawerOpen(GravityCompat.START) == true -> {
                        sideView.drawerLayout?.let { if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawers() }
                        true
                    }
                    !viewModel.isCurrentListMode() -> false
                    else -> {
                        viewModel.currentListMode = 0
                        mailListView.selectAll(false)
                        true
                    }
                }
            }

            isHandled = ViewAnimationExt.takeIfMatch(isFragmentBackHandled, ResultPredicate.IS_TRUE_SECOND) as Boolean?

            if (isHandled == null) {
                // In tablet mode the read fragment is closed only when the list container is
                // hidden, or there is no manager, and the fragment is visible and added. Any other
                // case counts as not handled.
                val isReadHandled = tableViewManager?.findReadFragment()?.let { readFragment ->
                    val readActivity = readFragment.activity as? ReadActivity

                    if (readActivity != null && readActivity.isTabletMode) {
                        val listener = readFragment.listener
                        if (listener != null) {
                            val manager = (listener as MailListActivity).tableViewManager
                            if ((manager == null || manager.listContainer.visibility != View.VISIBLE) &&
                                readFragment.isVisible &&
                                readFragment.isAdded
                            ) {
                                readFragment.finishWithResult(false, false)
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }

                isHandled = ViewAnimationExt.takeIfMatch(isReadHandled, ResultPredicate.IS_TRUE_THIRD) as Boolean?
            }
        }

        // Both null and false lead to the exit check. For example, a press at 10000 ms after the
        // last one records the time and shows the snackbar, and a second press 2500 ms later
        // flushes the log file, updates the widget and badge, and finishes. A negative gap shows
        // the snackbar again.
        if (isHandled == null || isHandled == false) {
            Logger2.printLog(Log.DEBUG, TAG, "[list/activity] checkAndFinish")
            val currentTime = System.currentTimeMillis()
            val duration = currentTime - lastBackPressTime

            if (duration in 0..4000) {
                (LogFileWriter.instanceHolder.value as LogFileWriter).flush()

                AppUtils.updateWidgetAndBadge(AccountManager2.instance.getDefaultAccount())

                finish()
            } else {
                lastBackPressTime = currentTime
                showConfirmSnackbar(getString(R.string.app_destroy_check))
            }
        }
    }

    /**
     * Returns the default account. When there is none, it opens the start screen and finishes, and
     * callers return early on null.
     */
    private fun initAccount(): Account? {
        val account = AccountManager2.instance.getDefaultAccount()

        if (account != null) {
            Logger2.printLog(Log.INFO, TAG, "[list/activity] initAccount = ${account.email.maskEmail()}")
        } else {
            Logger2.printLog(Log.INFO, TAG, "[list/activity] initAccount = noAccount")
            AppUtils.openStartActivity(this)
            finish()
        }
        return account
    }

    override fun onAuthFail(errorCode: SyncResultCode, syncEvent: SyncEvent) {
        // For a restricted-account error the drawer is closed before the base class handles the
        // failure.
        if (errorCode == SyncResultCode.SYNC_AUTH_ERROR_RESTRICED) {
            listFragment?.run {
                sideView.drawerLayout?.let { if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawers() }
            }
        }
        super.onAuthFail(errorCode, syncEvent)
    }

    /** Whether the screen is in landscape orientation. */
    override fun isLandscapeMode(): Boolean =
        TableViewManager.currentOrientation() == Configuration.ORIENTATION_LANDSCAPE

    /** Locks the side menu drawer closed, or unlocks it. */
    override fun setDrawerLocked(locked: Boolean) {
        binding.drawerLayout.setDrawerLockMode(
            if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    /**
     * With no stored device id, push registration runs for all accounts and nothing else. With an
     * id and a forced update, the old id is saved as pendingDeviceId before the stored and
     * in-memory copies are cleared, and registration runs again.
     */
    private fun updateDeviceId() {
        val existDeviceId = (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).getDeviceId()

        if (existDeviceId.isNullOrEmpty()) {
            Logger2.printLog(Log.INFO, "TokenManager", "[PushRegi] no device id")
            app.mail.util.MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(AccountManager2.instance.accounts), "when generated device Id")
            return
        }

        if (AppInfo.appInfo.isDeviceIDForceUpdate(this)) {
            Logger2.printLog(Log.INFO, "TokenManager", "[PushRegi] clearUUIDCache and force re-register push")
            // Drop the cached device id so that a new one gets generated
            val deviceIdManager = (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager)
            deviceIdManager.pendingDeviceId = deviceIdManager.getDeviceId()
            deviceIdManager.context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit()
                .remove("device_id").apply()
            deviceIdManager.deviceId = null
            app.mail.util.MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(AccountManager2.instance.accounts), "when force updated")
        }
    }

    companion object {
        private const val TAG = "MailListActivity"

        /**
         * Kept in the companion object, so it outlives any single activity instance in the
         * process. onDestroy writes it, and onCreate and resolveStoredFolder read it.
         */
        var storedFolder: SFolder? = null
    }
}

/**
 * Catches every Throwable, including errors, and returns null. A NotModifiedException is logged
 * only at verbose level and anything else as an error, so a null result cannot tell a failure from
 * a block that returned null.
 */
private inline fun <T> tryOrNull(block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
}
