/*
 * Turns a side menu click into an action chosen by the concrete type of the folder it holds. A
 * sent folder switches the list to a sent-notification folder of the same account. The self folder
 * records an analytics event and opens the compose screen. Trash and spam folders ask for
 * confirmation through a dialog. Other folders and non-folder values do nothing, and every handled
 * branch casts the callback to FolderMenuListView, so any other callback type throws there.
 */
package sidemenu

import android.util.Log
import action.FolderAction
import app.sidemenu.FolderMenuStateListener
import app.folder.AppUtils
import app.folder2.SFolderFactory
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.ui.MailStringUtils
import dialog.showOkCancelDialogWithDefaults
import callback.MenuCallback
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import net.daum.android.mail.sidemenu.view.FolderMenuListView

/**
 * 사이드메뉴 클릭 핸들러
 */
class SideMenuClickHandler(val items: MutableList<Any?>? = null, val folder: Any?) {

    /**
     * 메뉴 아이템이 있는지 확인한다
     */
    fun hasItems(): Boolean {
        // True only when the list exists and holds at least one entry, null entries included.
        return items.isNullOrEmpty().not()
    }

    /**
     * items 의 클릭 핸들내 페이지 이동에 영향을 줌
     * @param callback view 로부터 콜백 전달
     */
    fun handleClick(callback: MenuCallback) {

        if (folder is SFolder) {
            when {
                folder is DaumSentFolder -> {
                    // A fresh folder object is created and given the sent folder's account id, so
                    // the switch stays within the same account.
                    val sentNotiFolder = SFolderFactory.instantiate(DaumSentNotiFolder::class.java).also {
                        it.accountId = folder.accountId
                    }
                    val view = (callback as FolderMenuListView)
                    view.viewModel.changeFolder(view.baseActivity, sentNotiFolder)
                }
                folder is DaumSelfFolder -> {
                    val view = (callback as FolderMenuListView)
                    Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] list writeToMe")
                    TiaraAnalytics.shared.value.sendEvent(view.baseActivity, "메뉴_내게쓰기")
                    AppUtils.startWriteActivity(view.baseActivity, 9, null, null, null, null, null)
                }
                // Trash and both spam types share one confirmation flow, where the folder's
                // display name fills both the dialog title and the HTML message template.
                folder is TrashFolder || folder is SpamFolder || folder is DaumSpamFolder -> {
                    val view = (callback as FolderMenuListView)
                    Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] confirmEmptyDialog")
                    val folderName = folder.displayName
                    val baseActivity = view.baseActivity
                    val title = baseActivity.getString(R.string.folder_message_clear_title_format, folderName)
                    val message = MailStringUtils.formatHtml(
                        baseActivity.resources.getString(R.string.folder_message_clear_message_template),
                        folderName
                    ).toString()
                    // The state listener and the folder action both receive the list view, and the
                    // action also carries the folder being cleared.
                    showOkCancelDialogWithDefaults(
                        view.baseActivity,
                        title,
                        message,
                        FolderMenuStateListener(view, 4),
                        null,
                        FolderAction(17, folder, view)
                    )
                }
            }
        }
    }
}
