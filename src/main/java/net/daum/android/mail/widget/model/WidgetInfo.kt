/*
 * Holds the settings kept for one app widget (widget id, alpha, account id, folder id, icon type),
 * Java-serializable and with Gson field names. matchFolder decides whether a given folder belongs
 * to this widget, letting two reserved folder ids stand for the all-mail and unread folder
 * classes. The account and folder properties are looked up again on every read, so they follow
 * current account and repository state and can be null. equals and hashCode both use all five
 * fields, so two infos with equal fields are interchangeable as map or set keys.
 */
package net.daum.android.mail.widget.model

import app.notify2.MailRepository
import java.io.Serializable
import account.AccountManager2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import com.google.gson.annotations.SerializedName

data class WidgetInfo(
    @SerializedName("appWidgetId")
    var appWidgetId: Int,
    @SerializedName("alpha")
    var alpha: Int,
    @SerializedName("accountId")
    var accountId: Long,
    @SerializedName("folderId")
    var folderId: Long,
    @SerializedName("iconType")
    var iconType: Int
) : Serializable {

    fun matchAccount(id: Long): Boolean {
        return id == accountId
    }

    /**
     * True on an exact id match, or when folderId is a reserved id and the folder's exact runtime
     * class is one of the two listed for it. A subclass of those classes does not match. Example:
     * folderId 100000 with a DaumAllFolder of any id gives true.
     */
    fun matchFolder(folder: SFolder): Boolean {
        return folderId == folder.id
                || folderId == WIDGET_FOLDER_ID_ALL && folder.javaClass == DaumAllFolder::class.java
                || folderId == WIDGET_FOLDER_ID_ALL && folder.javaClass == AllFolder::class.java
                || folderId == WIDGET_FOLDER_ID_UNREAD && folder.javaClass == DaumUnreadFolder::class.java
                || folderId == WIDGET_FOLDER_ID_UNREAD && folder.javaClass == UnreadFolder::class.java
    }

    /**
     * Compares the five fields one by one and stops at the first difference; this matches the
     * fields hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WidgetInfo) {
            return false
        }
        val widgetInfo = other as WidgetInfo?
        if (appWidgetId != widgetInfo!!.appWidgetId) {
            return false
        }
        if (alpha != widgetInfo.alpha) {
            return false
        }
        if (accountId != widgetInfo.accountId) {
            return false
        }
        return if (folderId != widgetInfo.folderId) {
            false
        } else iconType == widgetInfo.iconType

    }

    /**
     * Standard 31-multiplier fold; the Long ids go through hashCode, which mixes their high and
     * low 32 bits.
     */
    override fun hashCode(): Int {
        var result = appWidgetId
        result = 31 * result + alpha
        result = 31 * result + accountId.hashCode()
        result = 31 * result + folderId.hashCode()
        result = 31 * result + iconType
        return result
    }

    /**
     * Looks the account up on each call and prints "null" when no account has this id.
     */
    override fun toString(): String {
        val account = AccountManager2.instance
            .getAccountById(accountId)
            ?.displayName ?: "null"


        return "appWidgetID:" + appWidgetId + " " +
                "alpha:" + alpha + " " +
                "account:" + account + " " +
                "folderID:" + folderId + " " +
                "iconType:" + iconType
    }

    /**
     * Resolved anew on each access; null when AccountManager2 has no account with accountId.
     */
    val account: Account?
        get() = AccountManager2.instance
            .getAccountById(accountId)


    val folder: SFolder?
        get() {
            // The account passed here can be null, since it comes from the lookup above.
            val folder = MailRepository.getFolder(MailApplication.getInstance().applicationContext, account, folderId)

            return folder
        }

    companion object {

        /**
         * Reserved values stored in folderId instead of a real folder id; matchFolder maps ALL and
         * UNREAD to folder classes.
         */
        const val WIDGET_FOLDER_ID_ALL = 100000L

        const val WIDGET_FOLDER_ID_UNREAD = 100001L

        const val WIDGET_FOLDER_ID_COMBINED_INBOX = 100002L
    }
}
