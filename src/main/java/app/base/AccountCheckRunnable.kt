/*
 * Decides, for one account, whether to show the account alert dialog or a lighter toast, and
 * schedules the toast path to re-enable the dialog later. The check runs only while that account
 * is still the activity's current account and the owner activity is resumed. The choice depends on
 * the per-account entry in the activity's checkPendingCount map and, in the mail list, on whether
 * the folder drawer is open. PendingCountUpdater instances write that map, with mode 1 handed to
 * the dialog and mode 0 posted after the toast.
 */
package app.base

import account.AccountManager2
import android.app.Dialog
import android.view.Gravity
import app.folder.AppExecutor
import app.mail.util.MailUtils
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.list.MailListActivity

/**
 * 检查当前账户并显示提示弹窗；已显示过或侧边菜单打开时改为显示提示，并在延迟后重置计数
 *
 * @param accountId 需要检查的账户ID
 * @param activity 当前Activity实例
 * @param owner 用于判断生命周期状态的Activity
 * @param toastBuilder 显示提示的回调
 * @param dialogBuilder 构建对话框的回调
 */
class AccountCheckRunnable(
        private val accountId: Long,
        private val activity: BaseSyncActivity,
        private val owner: BaseSyncActivity,
        private val toastBuilder: () -> Unit,
        private val dialogBuilder: (account: Account, dismissCallback: () -> Unit) -> Dialog?
) : Runnable {
    override fun run() {
        val account = AccountManager2.instance.getAccountById(accountId) ?: return
        val currentAccount = activity.getCurrentAccount()
        if (currentAccount == null || account.id != currentAccount.id) {
            return
        }
        if (owner.lifecycleState != ActivityState.RESUMED) {
            return
        }
        // A missing entry or a count of 0 allows the dialog. For example, the first run shows the
        // dialog, and the builder's callback raises the count to 1. The next run then shows the
        // toast, and after RETRY_DELAY (5000 ms) the count returns to 0, so the dialog can show
        // again.
        val pending = activity.checkPendingCount[accountId]
        if (pending == null || pending < RETRY_THRESHOLD) {
            var isMenuShowing = false
            if (activity is MailListActivity) {
                // Any failure while reading the drawer is logged, and isMenuShowing stays false,
                // so the dialog is shown.
                try {
                    val folderNavigator = activity.folderNavigator
                    if (folderNavigator != null) {
                        isMenuShowing = folderNavigator.drawerLayout.isDrawerOpen(Gravity.START)
                    }
                } catch (e: Exception) {
                    Logger2.error(TAG, "isMenuShowing", e)
                }
            }
            if (!isMenuShowing) {
                displayAlertDialog(account)
                return
            }
        }
        toastBuilder.invoke()
        AppExecutor.runMainDelayed(RETRY_DELAY, PendingCountUpdater(activity, accountId, 0))
    }

    /**
     * 显示弹窗，确保弹窗互斥
     */
    private fun displayAlertDialog(account: Account) {
        if (activity.alertDialog != null && activity.alertDialog!!.isShowing) {
            return
        }

        // The secondary and previous pending dialogs are closed first, so that only one
        // account-check dialog is visible at a time.
        activity.secondaryDialog?.let { MailUtils.dismissIfShowing(it) }

        activity.pendingDialog?.let { MailUtils.dismissIfShowing(it) }

        val dialog = dialogBuilder(account, PendingCountUpdater(activity, accountId, 1))
        // The field is assigned even when the builder returns null, which drops the reference to
        // the old dialog.
        activity.pendingDialog = dialog
        if (dialog != null) {
            MailUtils.showDialogSafely(dialog, activity)
        }
    }

    companion object {
        private const val TAG = "MailListActivity"
        private const val RETRY_THRESHOLD = 1
        private const val RETRY_DELAY = 5000L
    }
}
