/*
 * Picks the account and folder a mail list should open and passes them to the wrapped callback,
 * which also gets every other listener call. A missing account falls back to the default account,
 * and a missing folder to that account's default folder. If a non-combined account still has no
 * folder, a folder sync runs first and the result is delivered on the main thread.
 */
package app.mail.folder

import android.util.Log
import app.mail.sync2.FolderResolveCallback
import app.mail.sync5.MailSyncHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import app.view.animation.maskEmail
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.mail.util2.MailUtils as MailUtils2
import io.reactivex.android.schedulers.AndroidSchedulers

class FolderResolver(val delegate: FolderResolveCallback) : FolderActionListener by delegate {
    override fun onAccountFolder(inputAccount: Account?, inputFolder: SFolder?) {
        val maskedAccountMail = inputAccount?.displayName?.maskEmail()
        val accountFolderName = inputFolder?.displayName
        Logger2.printLog(Log.INFO, "MailListUtils", "[checkAction] FolderAccountResolver#resolve account = ${maskedAccountMail} folder = ${accountFolderName}")

        // With no default account either, the listener's refresh runs and nothing more is
        // resolved.
        var account = inputAccount ?: MailUtils.getAccountManager().getDefaultAccount()
        ?: return onRefresh()
        val folder = inputFolder ?: account.settings.defaultFolder
        when {
            // Combined accounts skip the sync and go straight to the delegate, even with a null
            // folder.
            folder == null && !account.isCombined -> {
                // No folder known yet: sync the account's folders before resolving
                // After the sync the account's default folder is read again; with still none, the
                // error path refreshes.
                val resolved = MailSyncHelper.scheduleFolderSync(account)
                    .toSingle { account.settings.defaultFolder }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { delegate.onAccountFolder(account, it) }
                    .doOnError { delegate.onRefresh() }
                MailUtils2.subscribeSingleWithLog(resolved, "syncFolderWhenListActivity")
            }
            else -> delegate.onAccountFolder(account, folder)
        }
    }
}
