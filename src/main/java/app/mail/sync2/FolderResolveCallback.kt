/*
 * Reacts to folder resolution for the mail list screen. On success it logs a masked address,
 * navigates to the folder and warns by snackbar when system notifications are off. On refresh it
 * removes the list fragment and re-verifies the current account, handing the result to
 * MailListActivityCallback type 0.
 */
package app.mail.sync2

import app.notify2.MailNotifier
import app.folder.AppUtils
import app.mail.folder.FolderActionListener
import app.mail.util.MailUtils
import accountutil.FolderAccounts
import androidx.core.app.NotificationManagerCompat
import app.ui.Logger2
import app.view.animation.maskEmail
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.MailListActivity

class FolderResolveCallback(
    val activity: MailListActivity,
) : FolderActionListener {

    override fun onAccountFolder(account: Account?, folder: SFolder?) {
        // A null folder falls through to the throw at the end, so success must always come with a
        // folder.
        folder?.run {
            activity.run {
                // The address is masked before logging; a folder with no account logs null.
                val maskEmail = FolderAccounts.getFolderAccount(folder)?.email?.maskEmail()
                Logger2.info(
                    "MailListActivity",
                    "[list/activity] FolderAccountResolver#onResolve $maskEmail/${folder.displayName}/${folder.folderId}"
                )

                goFolder(folder, true)

                // The warning appears after navigation on every successful resolve while
                // notifications stay disabled. Its action opens system notification settings.
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    ActionDispatchHolder.dispatcher.showActionSnackbar(activity, activity.getString(R.string.setting_alarm_system_noti_off_warning),
                        activity.getString(R.string.setting_alarm_system_noti_off_warning_action),
                        MailNotifier.TYPE_CONFIRM, -1) { AppUtils.openSystemNotificationSettings(activity) }
                }
            }
        } ?: throw IllegalAccessException("there are no folder in account, impossible state")
    }

    override fun onRefresh() {
        Logger2.error("MailListActivity", "[list/activity] error: we cannot goFolder ")

        activity.run {
            listFragment?.run {
                supportFragmentManager.beginTransaction().apply {
                    // An IllegalStateException from the transaction is only logged, so account
                    // verification below still runs.
                    try { remove(this@run); commitAllowingStateLoss() } catch(e: IllegalStateException) {
                        Logger2.error("MailListActivity", "at removeListFragment", e)
                    }
                }
            }
            MailUtils.getAccountManager().verifyAccount(activity, getCurrentAccount(), MailListActivityCallback(this, 0))
        }
    }

}
