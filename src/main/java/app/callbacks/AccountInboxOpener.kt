package app.callbacks

import android.content.Intent
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.startup.AppStartHelper
import net.daum.android.mail.legacy.model.Account

/**
 * Opens the mail list of an account for a folder-type scheme request: the account becomes the
 * default one, and the mail list opens with the scheme intent, which carries the folder type.
 * Every kind does the same.
 */
class AccountInboxOpener(val kind: Int, val activity: BaseAppCompatActivity, val intent: Intent) : (Account) -> Boolean {
    override fun invoke(account: Account): Boolean {
        AppStartHelper.keepDefaultAccount(account)
        AppUtils.goHome(activity, intent, true, false)
        return true
    }
}
