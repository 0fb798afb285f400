/*
 * Holds the side menu's account, list mode and built menu state, and publishes changes through two
 * Rx subjects. eventSubject carries one-off events for mode switches and folder changes, while
 * itemResults replays the latest built SideMenuState to new subscribers. Folder loading runs as
 * SyncTask instances scheduled under jobKey keys, and AccountEventListener sends sync callbacks
 * back through those same keys.
 */
package app.mail

import android.content.Context
import app.ui.LogHelper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import app.base.BaseAppCompatActivity
import app.folder.AppExecutor
import app.folder.EventType
import app.folder.FolderTypes
import app.mail.sync.ListUpdateHolder
import mail.sync4.MailHelper
import app.mail.util.MailUtils
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import sidemenu.FolderSource
import sidemenu.SideMenuState
import sidemenu3.SideMenuController
import unnamed.CommonUtils

/**
 * State holder for the side menu, built on the application instance. It outlives fragment views,
 * so the listener and debounced work are released in onCleared().
 */
class SideMenuViewModel(account: Account, drawerHost: FolderSource?) : AndroidViewModel(MailUtils.getApplicationInstance()) {
    /**
     * The fragment replaces this when its arguments carry an account. SyncTask reads it when it
     * runs, so a sync already queued builds for the new account.
     */
    var account: Account
    /**
     * This is created once in init with the constructor's account. It keeps that account even
     * after the account field is reassigned.
     */
    val accountCallback: AccountEventListener
    /**
     * This is a PublishSubject, so subscribers receive only events emitted after they subscribe.
     */
    val eventSubject: PublishSubject<MailEvent>
    var drawerHost: FolderSource? = null
    /**
     * This is seeded with an empty SideMenuState, so a new subscriber gets a value at once and
     * then each local sync result.
     */
    val itemResults: BehaviorSubject<SideMenuState?>
    /**
     * This mirrors the last value pushed to itemResults, for readers that need the state
     * synchronously.
     */
    var menuItemResult: SideMenuState
    var state: ListMode

    init {
        this.drawerHost = drawerHost
        this.account = account
        itemResults = BehaviorSubject.createDefault(SideMenuState())
        menuItemResult = SideMenuState()
        eventSubject = PublishSubject.create()
        state = ListMode.FOLDER_LIST
        accountCallback = AccountEventListener(this, account)
    }

    /**
     * Unregisters the update listener and cancels pending debounced work under its three keys, so
     * its queued syncs do not run after teardown.
     */
    override fun onCleared() {
        val callback = accountCallback
        if (callback != null) {
            ListUpdateHolder.instance.listeners.remove(callback)
        }
        // The local and server keys come from syncFolders and FolderChangedTask; the
        // folder-updated key comes from AccountEventListener's posts.
        AppExecutor.cancelDebounced(jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL))
        AppExecutor.cancelDebounced(jobKey(EventType.REDUCE_TOO_MANY_GET_SERVER_FOLDER_LIST_CALL))
        AppExecutor.cancelDebounced(jobKey(EventType.REDUCE_TOO_MANY_FOLDER_UPDATED_EVENT))
    }

    fun changeFolder(activity: BaseAppCompatActivity, folder: SFolder) {
        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] changeFolder " + folder)
        MailHelper.getTaskManager().sendEvent(activity, "메뉴_폴더선택", mapOf("폴더ID" to FolderTypes.getFolderKey(folder)))
        val drawerHost = this.drawerHost
        if (drawerHost != null) {
            val host = drawerHost as SideMenuController
            val intent = host.activity.getIntent()
            if (intent != null) {
                intent.setData(null)
            }
            host.activity.goFolder(folder, false)
        }
        val drawerHost2 = this.drawerHost
        if (drawerHost2 != null) {
            (drawerHost2 as SideMenuController).closeDrawer()
        }
        // The event is emitted even when drawerHost is null and no navigation happened.
        eventSubject.onNext(MailEvent.EVENT_FOLDER_CHANGED)
    }

    fun setState(toState: ListMode, applyAnimation: Boolean) {
        // Repeating the current mode is a no-op with no event. For example, onPause right after
        // onDrawerClosed emits nothing.
        if (state != toState) {
            state = toState
            if (toState == ListMode.FOLDER_LIST) {
                val event = MailEvent.EVENT_FOLDER_LIST_MODE
                // The same event object is reused for every emission, so each put overwrites the
                // previous applyAnimation flag.
                event.listeners.put("applyAnimation", applyAnimation)
                eventSubject.onNext(event)
            } else if (toState == ListMode.ACCOUNT_LIST) {
                val event = MailEvent.EVENT_ACCOUNT_LIST_MODE
                event.listeners.put("applyAnimation", applyAnimation)
                eventSubject.onNext(event)
            }
        }
    }

    /** Each side menu debounces under its own keys, so one menu's teardown or reload never drops another's. */
    fun jobKey(type: EventType) = type.name + "_" + hashCode()

    fun getAppContext(): Context {
        return getApplication<MailApplication>().applicationContext
    }

    /**
     * The description is the header text formatted with the display name, followed by a hint. In
     * folder mode the hint names the account list; otherwise it names the folder list.
     */
    fun getExpandDescription(state: ListMode): String {
        if (state == ListMode.FOLDER_LIST) {
            val format = getAppContext().getString(R.string.accessibility_sidemenu_profile_header_desc)
            return CommonUtils.concatTwo(
                String.format(format, account.getDisplayName()),
                getAppContext().getString(R.string.accessibility_sidemenu_expand_account)
            )
        } else {
            val format = getAppContext().getString(R.string.accessibility_sidemenu_profile_header_desc)
            return CommonUtils.concatTwo(
                String.format(format, account.getDisplayName()),
                getAppContext().getString(R.string.accessibility_sidemenu_expand_folder)
            )
        }
    }

    fun isCurrentAccount(account: Account): Boolean {
        var nullable: Boolean?
        try {
            // Comparison uses Account.equals. A throw is logged and treated as not current.
            nullable = this.account == account
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            nullable = null
        }
        // A null left by a caught throw becomes false.
        return if (nullable != null) nullable else false
    }

    fun syncFolders() {
        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] syncServer")
        // Local and remote work use separate keys, so scheduling one never replaces the other;
        // both wait 300 ms.
        AppExecutor.debounceByKeyDelay(jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL), 300L) {
            SyncTask(this, SyncTask.Kind.SYNC_LOCAL).run()
        }
        AppExecutor.debounceByKeyDelay(jobKey(EventType.REDUCE_TOO_MANY_GET_SERVER_FOLDER_LIST_CALL), 300L) {
            SyncTask(this, SyncTask.Kind.SYNC_REMOTE).run()
        }
    }
}
