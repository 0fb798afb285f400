/*
 * Handles clicks on the push filter settings screen. For kind 0 it rebuilds the folder filter
 * model's three collections from model.folders, using the account's push settings to split allowed
 * folders from the rest. The adapter and dialog listeners share that model, and the dialog is
 * posted to the main handler. Other kinds only start the keyword filter activity for the screen's
 * account.
 */
package app.setting.ui

import android.content.Intent
import android.view.View
import app.actionbar.FolderListAdapter
import dialog.DialogClickListener
import app.folder.AppUtils
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import app.mail.util.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity
import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * kind 0 opens the folder filter dialog, any other kind the keyword filter screen of the push
 * filter screen (owner).
 */
class FolderFilterClickListener(
    val owner: MailNotiFilterSettingActivity,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = owner
                val model = activity.folderFilterModel
                model.javaClass
                val adapter = FolderListAdapter(model, 1)
                val clickListener = DialogClickListener(adapter, 4)
                val folderMap = model.folderMap
                // All three collections are emptied first, so repeated taps rebuild them instead
                // of adding duplicates.
                folderMap.clear()
                val hiddenFolders = model.hiddenFolders
                hiddenFolders.clear()
                val userFolders = model.userFolders
                userFolders.clear()
                // Allowed folders go into folderMap by id and into hiddenFolders, and the rest go
                // into userFolders. Two folders sharing an id leave only the later one in
                // folderMap.
                for (folder in model.folders as List<SFolder>) {
                    if (model.activity.account.getSettings().isAllowedPushFolder(folder)) {
                        val folderId = folder.getFolderId()
                        folderMap.put(folderId, folder)
                        hiddenFolders.add(folder)
                    } else {
                        userFolders.add(folder)
                    }
                }
                val application = MailApplication.instance
                val mailApp = MailUtils.getApplicationInstance()
                // The multi-choice folder list: taps toggle folderMap (DialogClickListener 4), OK
                // stores the allowed folders (DialogClickListener 5 on the model).
                val runnable = Runnable {
                    val builder = CustomDialogBuilder(activity)
                    builder.title = activity.getString(R.string.setting_alarm_filter_mailbox_title)
                    builder.setList(adapter, clickListener)
                    builder.setRightButtonText(R.string.dialog_button_ok)
                    builder.cancelClickListener = DialogClickListener(model, 5)
                    builder.checked = true
                    builder.createLongListDialog().show()
                }
                // The dialog is built and shown when the main handler runs the posted runnable,
                // after onClick has returned.
                mailApp.mainHandler.post(runnable)
            }
            else -> {
                val activity = owner
                val accountId = activity.account.getId()
                val context = activity.applicationContext
                val intent = Intent(context, MailNotiKeywordFilterSettingActivity::class.java)
                // The account id travels under the "accountId" extra.
                intent.putExtra("accountId", accountId)
                AppUtils.startActivitySafely(activity, intent)
            }
        }
    }
}
