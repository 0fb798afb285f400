/*
 * Applies a pick from the widget configuration dialogs: mode 0 reads items as Account, and other
 * modes read them as SFolder, with which indexing the list the dialog was built from. Choosing an
 * account also resets the widget's folder and refreshes the preview titles.
 */
package mail.widget2

import android.content.DialogInterface
import android.view.View
import app.mail.util.MailUtils
import app.notify2.MailRepository
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder

internal class ConfigDialogClickListener(private val items: MutableList<*>, private val activity: MailWidgetListConfigActivity, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {

            0 -> {

                // The cast holds only if the list paired with mode 0 contains accounts.
                val lClickedAccount = items[which] as Account
                activity.widgetInfo.accountId = lClickedAccount.id
                activity.previewAccountItemTitle.text = lClickedAccount.displayName

                try {
                    if (lClickedAccount.isCombined) {
                        // inbox folder id
                        activity.widgetInfo.folderId = 100002L
                        activity.previewFolderItemTitle.text = MailUtils.getApplicationInstance().resources.getString(R.string.folder_name_inbox)
                        activity.previewFolderItemIcon.visibility = View.GONE
                    } else {
                        val folder = MailRepository.getDefaultFolder(activity, lClickedAccount)
                        // A null default folder throws here and falls into the catch below.
                        activity.widgetInfo.folderId = folder!!.id
                        activity.previewFolderItemTitle.text = folder.displayName
                        activity.previewFolderItemIcon.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    // On any failure, including that null folder, the folder id and title are
                    // replaced, but the icon visibility keeps its previous state.
                    Logger2.error("MailWidgetListConfigActivity", "MailWidgetListConfigActivity#showAccountDialog", e)
                    // "all" folder id
                    activity.widgetInfo.folderId = 100000L
                    activity.previewFolderItemTitle.text = MailUtils.getApplicationInstance().resources.getString(R.string.folder_name_all)
                    //folder 정보가 없을 경우 임의로 폴더아이템 넣어줌
                }
            }

            else -> {

                val lClickedFolder = items[which] as SFolder

                // The widget info is updated through MailRepository; only the preview title is
                // refreshed here.
                MailRepository.setWidgetFolder(activity.widgetInfo, lClickedFolder)

                activity.previewFolderItemTitle.text = lClickedFolder.displayName

            }
        }
    }
}
