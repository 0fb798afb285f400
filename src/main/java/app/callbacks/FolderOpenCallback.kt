package app.callbacks

import android.content.Intent
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.startup.AppStartHelper
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Opens a folder found for a scheme request: the account becomes the default one, and the mail
 * list opens with the scheme intent, which names the folder. Every kind does the same.
 */
class FolderOpenCallback(val kind: Int, val activity: BaseAppCompatActivity, val intent: Intent) : (Account, SFolder) -> Boolean {
    override fun invoke(account: Account, folder: SFolder): Boolean {
        AppStartHelper.keepDefaultAccount(account)
        AppUtils.goHome(activity, intent, true, false)
        return true
    }
}
