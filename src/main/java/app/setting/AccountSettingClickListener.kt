/*
 * Turns a tap on one account settings row into an action, with the adapter supplying the context
 * and account on every click. A row either opens another screen through startActivitySafely, posts
 * a single-choice dialog to the main thread, or flips an account setting and refreshes the adapter
 * so the row redraws. The first three kinds act only when the context is the activity type they
 * need.
 */
package app.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.list.SingleChoiceAdapter
import app.folder.AppExecutor
import app.update.EnvManager
import dialog.showCreateFolderDialog
import net.daum.android.mail.legacy.setting.activity.AccountSyncFolderActivity
import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity
import net.daum.android.mail.legacy.setting.activity.SettingAccountChooseActivity
import net.daum.android.mail.legacy.setting.activity.SettingEditProfileActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity

/**
 * Row clicks of the account settings list. kind picks the row: 0 incoming server, 1 outgoing
 * server, 2 new folder, 3 start folder, 4 account name, 5 signature, 6 default send account,
 * 7 save to the sent folder, 8 POP3 reverse order, 9 data usage, 10 sync interval, 11 sync folders.
 */
class AccountSettingClickListener(private val adapter: AccountSettingAdapter, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val context = adapter.context
        val account = adapter.account
        // Any kind above 10 falls to the last branch, so 12 opens the sync folder screen just as
        // 11 does.
        when (kind) {
            // A context that is not an Activity makes the tap do nothing, with no message; kinds 1
            // and 2 behave the same way.
            0 -> if (context is Activity) {
                // The incoming screen takes 1 for IMAP and 2 for POP3.
                AppUtils.openManualIncomingSetting(context, account, true, if (account.isIncomingPop3) 2 else 1)
            }
            1 -> if (context is Activity) {
                AppUtils.openManualOutgoingSetting(context, account, true)
            }
            2 -> if (context is BaseAppCompatActivity) {
                showCreateFolderDialog(context, account, null)
            }
            3 -> {
                // A dialog already on screen is not stacked again.
                if (adapter.dialog?.isShowing == true) {
                    return
                }
                val items = SingleChoiceAdapter(context, adapter.startFolderNames)
                // The stored default start folder is used as a position in startFolderNames, so 0
                // preselects the first name.
                items.selectedPosition = account.settings.defaultStartFolder
                // The listener and the dialog both take kind 0 for the start-folder list; the
                // sync-interval list uses 1 for both.
                AppExecutor.runMainPosted(ShowSettingDialog(adapter, items, StartFolderClickListener(adapter, 0), 0))
            }
            4 -> {
                val intent = Intent(context, SettingEditProfileActivity::class.java)
                intent.putExtra("manualAccount", account)
                AppUtils.startActivitySafely(context, intent)
            }
            5 -> {
                val intent = Intent(context, SignActivity::class.java)
                intent.putExtra("accountId", account.id)
                AppUtils.startActivitySafely(context, intent)
            }
            6 -> if (account.isDefaultSend) {
                // The default send account is not switched off here: another account has to be
                // chosen to take over.
                val intent = Intent(context, SettingAccountChooseActivity::class.java)
                intent.putExtra("accountChooserRequestType", 2)
                AppUtils.startActivitySafely(context, intent)
            } else {
                // A non-default account becomes the default at once, and refresh redraws the rows
                // so the change shows.
                EnvManager.getInstance().setDefaultSendAccountId(account.id)
                adapter.refresh()
            }
            7 -> {
                // Each tap inverts the stored flag, so true becomes false, and refresh redraws the
                // row.
                account.settings.setSaveSentFolder(!account.settings.isSaveSentFolder)
                adapter.refresh()
            }
            8 -> {
                account.settings.setReverseOrderForPOP3(!account.settings.isReverseOrderForPOP3)
                adapter.refresh()
            }
            9 -> {
                val intent = Intent(context, DaumQuotaActivity::class.java)
                intent.putExtra("account", account)
                AppUtils.startActivitySafely(context, intent)
            }
            10 -> {
                // Same guard as kind 3, so a second tap while the interval dialog is open is
                // ignored.
                if (adapter.dialog?.isShowing == true) {
                    return
                }
                val items = SingleChoiceAdapter(context, adapter.syncIntervals)
                // The stored interval type is used as a position in syncIntervals, so it has to
                // stay within that list's range.
                items.selectedPosition = account.settings.syncIntervalTypeForSetting
                AppExecutor.runMainPosted(ShowSettingDialog(adapter, items, StartFolderClickListener(adapter, 1), 1))
            }
            else -> {
                val intent = Intent(context, AccountSyncFolderActivity::class.java)
                intent.putExtra("accountId", account.id)
                AppUtils.startActivitySafely(context, intent)
            }
        }
    }
}
