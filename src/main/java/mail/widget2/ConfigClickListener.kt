/*
 * Opens the widget configuration choice dialogs: mode 0 lists accounts, and any other mode lists
 * the folders of the widget's current account. Each dialog preselects the entry that matches the
 * widget's stored setting. It then hands the same list, with the same mode, to
 * ConfigDialogClickListener, so a clicked index maps straight back to its item.
 */
package mail.widget2

import android.view.View
import app.list.SingleChoiceAdapter
import app.mail.util.MailUtils
import app.notify2.MailRepository
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity
import net.daum.android.mail.legacy.model.Account

internal class ConfigClickListener(private val activity: MailWidgetListConfigActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val accountManager = MailUtils.getAccountManager()
                // The account list is read and copied under the read lock, so the dialog works on
                // a snapshot.
                val lock = accountManager.lock.readLock()
                lock.lock()
                val accounts = accountManager.accounts
                val list = try {
                    if (accounts.isEmpty()) accountManager.reloadAccounts()
                    accounts.toMutableList()
                        .apply {
                            // A combined account goes first only when there are two or more
                            // accounts; for example, three accounts give four entries, with the
                            // combined one at index 0.
                            if (size > 1) {
                                add(0, accountManager.createCombinedAccount())
                            }
                        }
                } finally {
                    lock.unlock()
                }

                // Stays at 0 when no account matches; if several match, the last match wins.
                var index = 0
                val accountList = arrayListOf<Account>()
                // accountList keeps the order of list, so the names and adapter positions line up
                // with the indices that the dialog listener receives.
                list.forEachIndexed { position, account ->
                    if (activity.widgetInfo.matchAccount(account.id)) {
                        // 이거는 그냥 원래 있던 아이템 위치로 박힘.
                        index = position
                    }
                    accountList.add(account)
                }
                val accountNames = arrayListOf<String>()
                accountList.forEach {
                    accountNames.add(it.displayName)
                }

                val builder = CustomDialogBuilder(activity)
                builder.setTitle(R.string.scroll_widget_setting_account_title)
                val accountNamesArray = accountNames.toTypedArray()

                val adapter = SingleChoiceAdapter(activity, accountNamesArray)
                adapter.selectedPosition = index
                builder.setList(adapter, ConfigDialogClickListener(accountList, activity, 0))
                activity.currentDialog = builder.createDefaultDialog()
                activity.currentDialog?.let { MailUtils.showDialogSafely(it, activity) }
            }

            else -> {
                val account = activity.widgetInfo.account

                // No folder dialog opens for a combined account or when no account is set.
                if (account != null && !account.isCombined) {
                    val folderList = MailRepository.getWidgetSettableFolderList(activity, account, true)
                    // Same rule as for accounts: index 0 if nothing matches, otherwise the last
                    // match.
                    var folderIndex = 0
                    val names = arrayListOf<String>()
                    for ((position, item) in folderList.withIndex()) {
                        if (activity.widgetInfo.matchFolder(item)) {
                            folderIndex = position
                        }
                        names.add(item.displayName)
                    }

                    val builder = CustomDialogBuilder(activity)
                    builder.setTitle(R.string.scroll_widget_setting_folder_title)
                    val adapter = SingleChoiceAdapter(activity, names.toTypedArray())
                    adapter.selectedPosition = folderIndex
                    builder.setList(adapter, ConfigDialogClickListener(folderList, activity, 1))
                    activity.currentDialog = builder.createListDialog()
                    activity.currentDialog?.let { MailUtils.showDialogSafely(it, activity) }
                }
            }
        }
    }

}
