/*
 * Handles taps on search result rows. Action 0 logs an edit-entry event and toggles the row's
 * check. Any other action toggles the row while messages are selected, or else opens the SMessage
 * held in the row's tag. Drafts reopen in the editor, and other messages open through the message
 * actions, with the current result list passed along.
 */
package app.search.ui

import android.view.View
import app.dialog2.SelectedMessages
import app.folder.AppUtils
import app.folder.FolderTypes
import app.result.TiaraAnalytics
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.search.view.SearchListView

internal class SearchListClickListener(private val listView: SearchListView, private val action: Int): View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                TiaraAnalytics.shared.value.sendEvent(listView.activity, "검색_편집_진입",
                    MailHelper.buildLinkedMap(Pair("편집진입", "프로필"))
                )
                listView.toggleMessageChecked(v)
            }
            else -> if (SelectedMessages.holder.value.selected.size > 0) {
                listView.toggleMessageChecked(v)
            } else if (v.getTag() is SMessage) {
                val message = v.getTag() as SMessage
                val folder = message.folder
                if (folder != null) {
                    // Drafts are logged with the folder's own id. Other folders are logged with
                    // their folder key, the ad flag and whether attachments exist.
                    if (folder is DraftsFolder) {
                        TiaraAnalytics.shared.value.sendEvent(listView.activity, "검색_메일_읽기",
                            MailHelper.buildLinkedMap(Pair("폴더ID", folder.getFolderId()))
                        )
                        AppUtils.openRewriteMessage(listView.activity, message)
                    } else {
                        TiaraAnalytics.shared.value.sendEvent(listView.activity, "검색_메일_읽기",
                            MailHelper.buildLinkedMap(
                                Pair("폴더ID", FolderTypes.getFolderKey(folder)),
                                Pair("광고메일", java.lang.String.valueOf(message.isADSubject)),
                                Pair("첨부_여부", java.lang.String.valueOf(message.attachmentCount > 0))
                            )
                        )
                        AppUtils.showMessageActions(
                            listView.activity,
                            listView.viewModel.searchFolder,
                            message,
                            ArrayList(listView.items),
                            true
                        )
                    }
                }
            }
        }
    }
}
