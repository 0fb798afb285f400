package app.notify2

import android.util.Log
import account.AccountManager2
import account2.AccountLoader
import account2.AccountManagerModel
import android.accounts.AccountManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dao.MailDao
import app.dao.MessageDao
import app.mail.sync.UISyncManager
import app.ui.Logger2
import app.util.Extensions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import net.daum.android.mail.widget.model.WidgetInfo

/**
 * Where the app reads and writes its data outside the mail lists: the portal login accounts kept
 * in the system account store, the folders and messages that home-screen widgets show, and the
 * portal address book.
 */
object MailRepository {
    private const val TAG = "MailRepository"

    /**
     * The system account type under which portal login accounts are stored.
     */
    private const val ACCOUNT_TYPE = "net.daum.android.account"

    /* ==================== login accounts (system account store) ==================== */

    @JvmStatic
    fun accountManager(context: Context): AccountManager = AccountManager.get(context)

    @JvmStatic
    fun getAccounts(context: Context): List<android.accounts.Account> =
        accountManager(context).getAccountsByType(ACCOUNT_TYPE).toList()

    @JvmStatic
    fun accountExists(context: Context, accountName: String): Boolean =
        getAccounts(context).any { it.name == accountName }

    /**
     * A stored account is valid once it has been written by the migration, which marks it
     * "valid".
     */
    @JvmStatic
    fun isAccountValid(context: Context, model: AccountManagerModel): Boolean {
        val account = getAccounts(context).firstOrNull { it.name == model.id } ?: return false
        return accountManager(context).getUserData(account, "key_migration") == "valid"
    }

    /**
     * Every stored login account in store order; an account that cannot be read is left out.
     */
    suspend fun loadAccountModels(context: Context): List<AccountManagerModel> =
        getAccounts(context).mapNotNull { AccountLoader(it.name).load() }

    /* ==================== widgets ==================== */

    /**
     * Maps a stored widget folder id to a folder. 100002 is the account inbox, 100000 the virtual
     * All folder and 100001 the virtual Unread folder; any other value is a real folder id. A
     * combined account always shows its inbox, whatever folder id was saved.
     */
    @JvmStatic
    fun findFolder(context: Context, account: Account?, folderId: Long): SFolder? {
        return if (folderId == WidgetInfo.WIDGET_FOLDER_ID_COMBINED_INBOX || (account != null && account.isCombined)) {
            getDefaultFolder(context, account)
        } else if (folderId == WidgetInfo.WIDGET_FOLDER_ID_ALL) {
            getAllFolder(context, account)
        } else if (folderId == WidgetInfo.WIDGET_FOLDER_ID_UNREAD) {
            getUnreadFolder(context, account)
        } else {
            MailDao.DEFAULT_INSTANCE.getFolder(context, folderId)
        }
    }

    @JvmStatic
    fun getFolder(context: Context, account: Account?, folderId: Long): SFolder? = findFolder(context, account, folderId)

    @JvmStatic
    fun getFolderById(context: Context, account: Account?, folderId: Long): SFolder? = findFolder(context, account, folderId)

    /**
     * The inbox: for a combined account the combined inbox over all accounts.
     */
    @JvmStatic
    fun getDefaultFolder(context: Context, account: Account?): SFolder? {
        if (account == null) return null
        return if (account.isCombined) {
            Extensions.findFolder(context, AccountManager2.instance.createCombinedAccount(), 0L, InboxFolder::class.java)
        } else {
            MailDao.DEFAULT_INSTANCE.getFolderByType(context, account.id, InboxFolder::class.java)
        }
    }

    private fun getAllFolder(context: Context, account: Account?): SFolder? {
        if (account == null) return null
        val folderClass = if (account.isIncomingCinnamon) DaumAllFolder::class.java else AllFolder::class.java
        return Extensions.findFolder(context, account, 0L, folderClass)
    }

    private fun getUnreadFolder(context: Context, account: Account?): SFolder? {
        if (account == null) return null
        val folderClass = if (account.isIncomingCinnamon) DaumUnreadFolder::class.java else UnreadFolder::class.java
        return Extensions.findFolder(context, account, 0L, folderClass)
    }

    /**
     * Only folders that a widget can show are kept. With the virtual folders they go first: All,
     * then Unread, then the real folders; their unread counts are set to 0.
     */
    @JvmStatic
    fun getWidgetSettableFolderList(context: Context, account: Account, includeVirtualFolder: Boolean): ArrayList<SFolder> {
        val list = ArrayList<SFolder>()
        for (folder in MailDao.DEFAULT_INSTANCE.getFolders(context, account)) {
            if (folder != null && folder.isWidgetSelectable()) {
                list.add(folder)
            }
        }
        if (includeVirtualFolder) {
            val all = getAllFolder(context, account)
            val unread = getUnreadFolder(context, account)
            if (unread != null) {
                unread.setUnreadCount(0)
                list.add(0, unread)
            }
            if (all != null) {
                all.setUnreadCount(0)
                list.add(0, all)
            }
        }
        return list
    }

    @JvmStatic
    fun getFolderList(context: Context, account: Account, includeVirtualFolder: Boolean): ArrayList<SFolder> =
        getWidgetSettableFolderList(context, account, includeVirtualFolder)

    /**
     * The reverse of [findFolder]: the virtual folders are stored under their fixed ids. The exact
     * class is compared, so a subclass stores its own id.
     */
    @JvmStatic
    fun setWidgetFolder(widgetInfo: WidgetInfo, folder: SFolder) {
        widgetInfo.folderId = when (folder.javaClass) {
            UnreadFolder::class.java, DaumUnreadFolder::class.java -> WidgetInfo.WIDGET_FOLDER_ID_UNREAD
            AllFolder::class.java, DaumAllFolder::class.java -> WidgetInfo.WIDGET_FOLDER_ID_ALL
            else -> folder.getId()
        }
    }

    @JvmStatic
    fun applyFolderToWidget(widgetInfo: WidgetInfo, folder: SFolder) = setWidgetFolder(widgetInfo, folder)

    /**
     * At most the 20 newest messages a widget shows for the folder. All reads every folder type of
     * the account, a combined account reads the folder type over all accounts and Unread reads
     * the unread mail of the whole account.
     */
    @JvmStatic
    fun loadMessages(context: Context, account: Account, folder: SFolder): ArrayList<SMessage> {
        val dao = MessageDao.instance
        return if (folder is AllFolder || folder is DaumAllFolder) {
            dao.getFilteredMessages(context, account.id, UISyncManager.getAllFolderTypes(), 0, 20)
        } else if (account.isCombined) {
            dao.getMessagesByFolderType(context, folder, 0, 20)
        } else if (folder is DaumUnreadFolder || folder is UnreadFolder) {
            dao.getUnreadMessages(context, account.id, 0, 20)
        } else {
            dao.getFolderMessages(context, account.id, folder.getId(), 0, 20)
        }
    }

    @JvmStatic
    fun findMessages(context: Context, account: Account, folder: SFolder): ArrayList<SMessage> = loadMessages(context, account, folder)

    /**
     * Counts how often a widget id was found with nothing to show (a widget the launcher no longer
     * hosts). The count is kept in the widget preferences.
     */
    @JvmStatic
    fun removeWidgetState(context: Context, appWidgetId: Int) {
        Logger2.printLog(Log.WARN, TAG, "delete phantom widget")
        val key = "phantom$appWidgetId"
        val preferences = context.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE)
        val count = preferences.getInt(key, 0) + 1
        // commit writes synchronously, so the next call reads the incremented count.
        preferences.edit().putInt(key, count).commit()
        if (count > 5) {
            Logger2.printLog(Log.WARN, TAG, "phantom widget id:$appWidgetId count:$count")
        }
    }

    /**
     * The widget showed again: its phantom count starts over.
     */
    @JvmStatic
    fun clearWidgetState(context: Context, appWidgetId: Int) {
        context.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE).edit().remove("phantom$appWidgetId").commit()
    }

    /**
     * Adds one setting row (title and current value) to the widget preview; a tap on it runs
     * listener.
     */
    @JvmStatic
    fun addSettingItem(context: Context, container: ViewGroup, title: String, text: String?, listener: View.OnClickListener): View {
        val item = LayoutInflater.from(context).inflate(R.layout.setting_widget_preview_item, container, false)
        item.findViewById<TextView>(R.id.preview_item_header)!!.text = title
        item.findViewById<TextView>(R.id.preview_item)!!.text = text
        item.setOnClickListener(listener)
        container.addView(item)
        return item
    }

    /* ==================== portal address book ==================== */

    /**
     * Adds the address to the account's portal address book. The request runs on the IO
     * scheduler and the result arrives on the main thread.
     */
    @JvmStatic
    fun addAddress(account: Account, name: String, email: String): Single<Any> =
        Single.fromCallable<Any> { CinnamonAPI.Address.add(account, name, email) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Blocks mail from the address; the result tells whether the server took the request.
     */
    @JvmStatic
    fun blockAddress(account: Account, email: String): Single<Boolean> =
        Single.fromCallable { CinnamonAPI.Address.block(account, email) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun unblockAddress(account: Account, email: String): Single<Boolean> =
        Single.fromCallable { CinnamonAPI.Address.removeBlock(account, email) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
