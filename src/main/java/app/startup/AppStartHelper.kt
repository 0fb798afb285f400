/*
 * Decides how the app starts from whether the network is up and an account exists, shows the
 * walkthrough on first run, sends start-up statistics events and runs pending migration steps off
 * the caller. checkLoginAndStart drives the flow: it resolves one of the three state constants,
 * and each branch goes through checkWalkthrough, which either launches the walkthrough and
 * continues from its result callback or continues at once. With no accounts, the continuation
 * opens account setup and hands it a retry that re-enters checkLoginAndStart. findFolderAndRun and
 * findAccount resolve a target account and folder, and keepDefaultAccount records the account
 * being shown. Errors caught here are logged and become null or false instead of propagating.
 */
package app.startup

import android.util.Log
import app.ui.LogHelper
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import app.base.ActivityResultHandler
import app.base.BaseAppCompatActivity
import app.dao.MessageDao
import app.folder.AppUtils
import app.folder.RxHelper
import app.folder.SchemeRequest
import app.mail.sync2.ActivityResultCallbackAdapter
import mail.sync4.MailHelper
import app.mail.sync5.MailSyncHelper
import app.mail.util.MailUtils
import app.migration.MigrationRegistry
import app.migration.MigrationResultHandler
import app.misc.NavigateReference
import app.preference.PreferenceUtils
import app.result.AccountFilter
import app.settings.ThemeResolver
import app.ui.ExpireConfig
import app.ui.Logger2
import app.ui.PrefKey
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.view.animation.getConnectivityManager
import app.view.animation.getStandbyBucketName
import folders.FolderFinder
import io.reactivex.Single
import permission.PermissionCallback
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity
import net.daum.android.mail.walkthrough.WalkthroughActivity

/**
 * A singleton, so the state constants and helpers are shared by every caller in the process.
 */
object AppStartHelper {

    // Network available and an account exists
    const val STATE_LOGGED_IN: Int = 100
    // No network, but an account exists
    const val STATE_OFFLINE_ACCOUNT_EXISTS: Int = 101
    /**
     * No account at all; with no account this is chosen whether or not the network is up.
     */
    const val STATE_NO_ACCOUNTS: Int = 102

    var startupState: Int = 0

    /**
     * Looks up the folder through FolderFinder, passing a null messageHint as an empty string,
     * then runs action on the account and that folder. It returns action's result, and false in
     * every other case: no folder found, a throw from the lookup, or a throw from action. Example:
     * the lookup throws, so folder is null and the method returns false without calling action.
     */
    fun findFolderAndRun(context: Context, account: Account?, folderHint: String?, messageHint: String?, action: (Account, SFolder) -> Boolean): Boolean {
        var result: Boolean? = null
        val folder: SFolder? = try {
            FolderFinder.findFolder(context, account, folderHint, messageHint ?: "")
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        if (folder != null) {
            try {
                // The non-null assertion on account throws when account is null. That throw is
                // caught below, so result stays null and the method returns false.
                result = action(account!!, folder)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
            if (result != null) {
                return result
            }
        }
        return false
    }

    /**
     * Combined accounts are never recorded. For any other account, setDefaultDisplayAccountId is
     * called only when the stored "defaultDisplayAccount" value differs from the account id, so
     * opening the same account twice writes once.
     */
    fun keepDefaultAccount(account: Account) {
        if (!account.isCombined) {
            val lastId = PreferenceUtils.getLong(EnvManager.getInstance().application!!, "defaultDisplayAccount")
            if (lastId != account.id) {
                EnvManager.getInstance().setDefaultDisplayAccountId(account.id)
            }
        }
    }

    /**
     * A missing or non-numeric accountId, such as "abc", returns null without touching the account
     * manager. A numeric value such as "42" returns whatever getAccountById gives for 42.
     */
    fun findAccount(request: SchemeRequest): Account? {
        val accountId = request.queryParameter("accountId")?.toLongOrNull() ?: return null
        return MailUtils.accountManager.getAccountById(accountId)
    }

    /**
     * Runs the registered migration steps through a Single on the transformer from
     * RxHelper.fromMailPoolScheduler. Success goes to the MigrationResultHandler built with 0, and
     * an error goes to the one built with 1. Both handlers get the shared registry, which also
     * holds action and the subscription.
     */
    fun loadConfigAsync(activity: BaseAppCompatActivity, action: () -> Any?) {
        val registry = MigrationRegistry.sharedState
        // Stored before subscribing, so the result handlers find it on the registry whenever the
        // task finishes.
        registry.completionFlag = action
        val task = java.util.concurrent.Callable {
            // Runs each registered step that still needs it, then marks it done.
            for (step in registry.steps) {
                if (step.needsMigration(activity)) {
                    Logger2.printLog(Log.INFO, "Migration", "[migration] " + step.name)
                    // Within each step, migrate runs before apply. Steps run in registry order,
                    // and a throw from any step ends the callable early, skips the steps after it
                    // and is delivered to the error handler.
                    step.migrate(activity)
                    step.apply(activity)
                }
            }
            true
        }
        val scheduler = RxHelper.fromMailPoolScheduler<Boolean>()
        // Kept on the shared registry so the running migration can be reached after this method
        // returns.
        registry.disposable = Single.fromCallable(task).compose(scheduler).subscribe(MigrationResultHandler(registry, 0), MigrationResultHandler(registry, 1))
    }

    /**
     * Maps network and account presence to a state. Connected with an account gives 100, offline
     * with an account gives 101, and no account gives 102 whatever the network. States 100 and 101
     * continue to toCheckPermission through checkWalkthrough; state 101 first shows a
     * network-error toast. State 102 sends the user to account setup instead. Example: offline, no
     * default account, but one account exists, so the default is reset and the state is 101.
     */
    fun checkLoginAndStart(activity: BaseAppCompatActivity, toCheckPermission: () -> Any?) {
        var state: Int? = null
        try {
            val manager = MailUtils.accountManager
            // This is mail.util.MailUtils, a different class from the imported
            // app.mail.util.MailUtils used for the account manager.
            val connected = mail.util.MailUtils.isNetworkAvailable(MailUtils.application.applicationContext)
            var defaultAccount = manager.getDefaultAccount()
            // With no default account, the first account stands in, and the default is reset only
            // when such an account exists.
            if (defaultAccount == null) {
                defaultAccount = manager.getFirstAccount()
                if (defaultAccount != null) {
                    EnvManager.getInstance().resetDefaultAccount()
                }
            }
            state = if (connected) {
                if (defaultAccount != null) STATE_LOGGED_IN else STATE_NO_ACCOUNTS
            } else if (defaultAccount != null) {
                STATE_OFFLINE_ACCOUNT_EXISTS
            } else {
                STATE_NO_ACCOUNTS
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        // A throw while resolving leaves state null. That is treated as logged in, so startup
        // still reaches the walkthrough check and toCheckPermission.
        val resolvedState = state ?: STATE_LOGGED_IN
        when (resolvedState) {
            STATE_LOGGED_IN, STATE_OFFLINE_ACCOUNT_EXISTS -> {
                val offline = resolvedState == STATE_OFFLINE_ACCOUNT_EXISTS
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] checkLogin -> pass")
                if (offline) {
                    MailHelper.makeToastWithFlags(R.string.error_network, Toast.LENGTH_LONG, 2).show()
                }
                // Checked again because the fallback state can be reached with no accounts; in
                // that case the statistics are skipped and only the walkthrough check runs.
                if (MailUtils.accountManager.hasAccounts()) {
                    val taskManager = MailHelper.getTaskManager()
                    // The timestamp is updated before any event is sent. Starts within the same
                    // expiry period then skip the whole statistics block.
                    if (ExpireConfig.config.isExpired(PrefKey.KEY_STATISTICS_SETTING)) {
                        ExpireConfig.config.updateTimestamp(PrefKey.KEY_STATISTICS_SETTING)
                        MailUtils.accountManager.getAccounts().forEach { account ->
                            val folder = when (account.getSettings().defaultStartFolder) {
                                0 -> "all"
                                1 -> "unread"
                                2 -> "star"
                                3 -> "attachment"
                                4 -> "inbox"
                                5 -> "mine"
                                else -> "" + "error(" + account.getSettings().defaultStartFolder + ")"
                            }
                            // The label depends on both the push status and the account kind.
                            // Status 0 gives "all" or "on", status 1 gives "address" or "off",
                            // status 2 gives "off" and any other status gives "unknown".
                            val push = when (account.getSettings().usePushMailStatus()) {
                                0 -> {
                                    if (account.isIncomingCinnamon) "all" else "on"
                                }
                                1 -> {
                                    if (account.isIncomingCinnamon) "address" else "off"
                                }
                                2 -> "off"
                                else -> "unknown"
                            }
                            // One event per account. The receive-confirm value is "none" for
                            // accounts that are not isIncomingCinnamon. The sync interval is
                            // divided by 60 and reported with " min", so 900 reports as 15 min.
                            taskManager.sendEvent(activity, "\uc2dc\uc791_\uacc4\uc815_\uc124\uc815", mapOf(
                                "\uacc4\uc815_\ud0c0\uc785" to account.type,
                                "\uacc4\uc815_\ub85c\uadf8\uc778_\ud0c0\uc785" to account.accountType.key,
                                "\uacc4\uc815_\ub3c4\uba54\uc778" to account.emailHost,
                                "\uc2dc\uc791\ud3f4\ub354_\uc124\uc815" to folder,
                                "\uc0c8\uba54\uc77c_\uc54c\ub9bc\uc124\uc815" to push,
                                "\uc218\uc2e0\ud655\uc778_\uc54c\ub9bc\uc124\uc815" to if (!account.isIncomingCinnamon) "none" else if (account.settings.usePushReceiveConfirm()) "true" else "false",
                                "\ub3d9\uae30\ud654\uc8fc\uae30" to (account.settings.syncInterval / 60).toString() + " min"
                            ), null)
                        }
                        val connectivityManager = activity.getConnectivityManager()
                        // True only when a connectivity manager is available and its
                        // restrictBackgroundStatus equals 3.
                        val restricted = connectivityManager != null && connectivityManager.restrictBackgroundStatus == 3
                        val sdkInt = Build.VERSION.SDK_INT
                        // Below API 28 the bucket is a fixed label. From API 28 it falls back to
                        // "not_support_class" when the service is missing, is not a
                        // UsageStatsManager, or gives a null bucket name.
                        val bucket = if (sdkInt >= Build.VERSION_CODES.P) {
                            (activity.getSystemService("usagestats") as? UsageStatsManager)?.getStandbyBucketName() ?: "not_support_class"
                        } else {
                            "not_support_version"
                        }
                        // "none" when no password is set. Otherwise one of two labels, chosen by
                        // whether fingerprint lock is enabled.
                        val lock = if (EnvManager.getInstance().isPasswordEnabled) {
                            if (EnvManager.getInstance().isFingerprintLockEnabled) "\uc9c0\ubb38" else "\uc22b\uc790"
                        } else {
                            "none"
                        }
                        val envManager = EnvManager.getInstance()
                        // From API 29 the storage counts as default when volumeName equals
                        // "external_primary". Earlier versions count it as default when the
                        // "downPath" preference, defaulting to EnvManager.defaultDownloadPath, is
                        // not "ExternalStorage".
                        val defaultStorage = if (sdkInt >= Build.VERSION_CODES.Q) {
                            envManager.volumeName == "external_primary"
                        } else {
                            "ExternalStorage" != PreferenceUtils.getString(envManager.application!!, "downPath", EnvManager.defaultDownloadPath)
                        }
                        ThemeResolver.instance
                        val themeMode = EnvManager.getInstance().appTheme
                        // A failure to open the database is logged and reported as version 0, so
                        // the event is still sent.
                        val dbVersion: Int? = try {
                            MessageDao.instance.getWritableDatabase(activity).version
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        }
                        taskManager.sendEvent(activity, "\uc2dc\uc791_\uc124\uc815", mapOf(
                            "\uacc4\uc815_\uc218" to MailUtils.accountManager.getAccountCount(),
                            "\ub2e4\uc74c_\uacc4\uc815_\uc218" to MailUtils.accountManager.countAccounts(AccountFilter.cinnamonCombined),
                            "\ub2e4\uc74c_\ud1b5\ud569\uacc4\uc815_\uc218" to MailUtils.accountManager.countAccounts(AccountFilter.cinnamonCookie),
                            "\ub2e4\uc74c_\ubbf8\ud1b5\ud569\uacc4\uc815_\uc218" to MailUtils.accountManager.countAccounts(AccountFilter.cinnamonOnly),
                            "\uc800\uc7a5\uc18c\uc704\uce58" to (if (defaultStorage) "\uae30\ubcf8\uc800\uc7a5\uc18c" else "sdcard"),
                            "\uc4f0\ub808\ub4dc\ubdf0" to if (EnvManager.getInstance().isThreadView()) "true" else "false",
                            "\ub370\uc774\ud130\uc81c\ud55c_\uc124\uc815" to if (restricted) "true" else "false",
                            "\uc571\ubc84\ud0b7" to bucket,
                            "\ud328\uc2a4\uc6cc\ub4dc_\uc124\uc815" to lock,
                            "\ud14c\ub9c8" to when (themeMode) {
                                // Theme codes 0 and 2 have their own labels; every other value is
                                // reported as "light".
                                0 -> "system"
                                2 -> "dark"
                                else -> "light"
                            },
                            "DB_\ubc84\uc804" to (dbVersion ?: 0)
                        ), null)
                    }
                }
                // Runs whether or not statistics were sent. toCheckPermission is reached only
                // after the walkthrough check.
                checkWalkthrough(activity) { toCheckPermission() }
            }
            // No account, so after the walkthrough check the widget and badge are refreshed with
            // the current default account, which may be null. The account presets screen then
            // opens with single-top and clear-top flags, and the retry closure is passed to
            // ActivityResultHandler.
            STATE_NO_ACCOUNTS -> {
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] checkLogin -> no-account")
                checkWalkthrough(activity) {
                    // Runs the login check again once account setup returns
                    val retry = { checkLoginAndStart(activity, toCheckPermission) }
                    AppUtils.updateWidgetAndBadge(MailUtils.accountManager.getDefaultAccount())
                    val intent = Intent(activity.applicationContext, AccountPresetsListActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.launchForResult(intent, ActivityResultHandler(2, activity, retry))
                }
            }
        }
    }

    /**
     * From API 33, where POST_NOTIFICATIONS is a runtime permission, the request goes through
     * MailSyncHelper with the callback. Older versions invoke the callback directly with true.
     */
    fun checkNotificationPermission(toNavigation: NavigateReference, activity: StartActivity) {
        val callback = PermissionCallback(4, activity, toNavigation)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MailSyncHelper.checkPermission("android.permission.POST_NOTIFICATIONS", callback, activity)
        } else {
            callback.invoke(true)
        }
    }

    /**
     * Sends one event whose only parameter is type; SendIntentHandler passes "SendMultiple",
     * "SendTo" or "Send".
     */
    fun logEntryRoute(activity: BaseAppCompatActivity, type: String) {
        MailHelper.getTaskManager().sendEvent(activity, "\uc2dc\uc791_\uc9c4\uc785\uacbd\ub85c", mapOf("\ud0c0\uc785" to type))
    }

    /**
     * The "firstRunning" flag in the "guide" preferences defaults to true, so a missing flag
     * counts as a first run. On a first run, action is deferred to the walkthrough's result
     * callback; otherwise it runs at once. The flag is not changed here.
     */
    fun checkWalkthrough(activity: BaseAppCompatActivity, action: () -> Unit) {
        val walkThroughIntent = if (PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "guide", "firstRunning", true)) {
            Intent(activity.applicationContext, WalkthroughActivity::class.java)
        } else {
            null
        }
        if (walkThroughIntent != null) {
            activity.launchForResult(walkThroughIntent, ActivityResultCallbackAdapter(1, action))
        } else {
            Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] check-walkThrough -> next ")
            action()
        }
    }
}
