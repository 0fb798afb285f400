/*
 * Mail list callback with two modes. Type 0 takes a Boolean, as from the verifyAccount call in
 * FolderResolveCallback, and then either returns to the start screen, deletes the current account,
 * or sends the user to re-login or manual settings. Other types take a Bundle of read extras and
 * show the message in the tablet read pane or in a separate ReadActivity.
 */
package app.mail.sync2

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.animation.AnimationUtils
import account.AccountManager2
import app.dao.AccountDao
import app.folder.AppUtils
import app.folder.MultiCallback
import app.login3.RestartLoginCallbackProxy
import app.mail.util.MailUtils
import login.LoginInterface
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.activity.tablet.TableViewManager
import net.daum.android.mail.read.base.ReadActivity

class MailListActivityCallback(
    val activity: MailListActivity,
    val type: Int,
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (type) {
            0 -> {
                // True goes straight to the start activity; a null or non-Boolean value throws on
                // the cast.
                if (data as Boolean) {
                    AppUtils.openStartActivity(activity)
                } else {
                    // Finds the first other account whose authentication has not failed. Whether
                    // one exists decides between deleting the current account and re-login.
                    val changeExcept = MailUtils.getAccountManager().getAccounts().find {
                        val currentAccount = activity.getCurrentAccount()
                        it.id != currentAccount?.id && !it.isAuthenticationFailed
                    }

                    // With no usable fallback, the current account's row is deleted from the
                    // account table by id. The manager then reloads so later lookups no longer see
                    // it.
                    if (changeExcept == null) {
                        (activity.getCurrentAccount())?.let { account ->
                            MailUtils.getAccountManager().let { accountManager ->
                                val db = AccountDao.getReadableDatabase(accountManager.context)
                                AccountDao.delete(db, "account", "_id = ?",
                                    arrayOf(account.id.toString())
                                )

                                accountManager.reloadAccounts()
                            }
                        }
                        MailHelper.makeToastFromResId(R.string.error_auth_account_simple_message)
                        AppUtils.openStartActivity(activity)
                    } else {
                        val currentAccount = activity.getCurrentAccount()
                        currentAccount?.apply {
                            // Only the first matching flag runs. A Gmail token account throws
                            // before the settings removal below, and an account matching no flag
                            // starts nothing.
                            when {
                                isIncomingCinnamon -> LoginInterface.startLoginWithId(activity, currentAccount,
                                    "init-login-fail", RestartLoginCallbackProxy(activity))
                                isGmailWithToken -> throw RuntimeException("not supported")
                                isIncomingImap -> AppUtils.openManualIncomingSetting(activity, currentAccount, true, 1)
                                isIncomingPop3 -> AppUtils.openManualIncomingSetting(activity, currentAccount, true, 2)
                            }
                        }

                        // Removes the settings of the fallback account found above, then finishes
                        // the activity regardless of which login branch ran.
                        AccountManager2.removeAccountSettings(changeExcept)
                        activity.finish()
                    }
                }
            }
            else -> {
                val extras = data as Bundle
                if (activity.isTabletMode) {
                    activity.tableViewManager?.run {
                        // Shadows the outer activity with the manager's own list activity, whose
                        // tablet mode is checked again.
                        val activity = this.mailListActivity
                        if (activity.isTabletMode) {
                            val readFragment = MailHelper.createFragment(extras)
                            // A null fragment leaves the pane and cache unchanged, but the expand
                            // step below still runs.
                            if (readFragment != null) {
                                cachedReadFragment = readFragment
                                val transaction = fragmentManager.beginTransaction()
                                transaction.replace(R.id.read_frame, readFragment, null)
                                transaction.commitAllowingStateLoss()
                            }

                            if (TableViewManager.currentOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                                expandReadFragment()
                                val animation = AnimationUtils.loadAnimation(
                                    activity, R.anim.pop_in
                                )
                                readContainer.startAnimation(animation)
                            }
                        }
                    }
                } else {
                    val intent = Intent(activity, ReadActivity::class.java).apply {
                        putExtras(extras)
                    }
                    // On phones the extras are copied into the intent, and the result goes to
                    // MultiCallback type 0.
                    activity.launchForResult(intent, MultiCallback(activity, 0))
                }
            }
        }
    }

}
