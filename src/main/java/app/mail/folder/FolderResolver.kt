package app.mail.folder

import account.AccountFilter
import adapters.FunctionAdapter
import android.util.Log
import app.mail.callback.DispatchLambda
import app.mail.sync2.FolderResolveCallback
import app.mail.sync5.MailSyncHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import app.view.animation.maskEmail
import dd.q_2
import lambdas.ListenerFunction
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import subscriptions.mailDisposable

class FolderResolver(val delegate: FolderResolveCallback) : FolderActionListener by delegate {
    override fun onAccountFolder(inputAccount: Account?, inputFolder: SFolder?) {
        // The display name is masked before it reaches the log.
        val maskedAccountMail = inputAccount?.displayName?.let { maskEmail(it) }
        val accountFolderName = inputFolder?.displayName
        Logger2.printLog(Log.INFO, "MailListUtils", "[checkAction] FolderAccountResolver#resolve account = ${maskedAccountMail} folder = ${accountFolderName}")

        // A null account falls back to the default account; with neither, onRefresh runs and
        // nothing is resolved.
        var account = inputAccount ?: MailUtils.getAccountManager().defaultAccount
        ?: return onRefresh()
        val folder = inputFolder ?: account.settings.defaultFolder
        when {
            // Only non-combined accounts sync when no folder is known; a combined account goes to
            // the delegate even with a null folder.
            folder == null && !account.isCombined -> {
                // No folder known yet: sync the account's folders before resolving
                ((q_2(MailSyncHelper.scheduleFolderSync(account), AccountFilter(account, 7))).doOnSuccess(FunctionAdapter(29, DispatchLambda(7, delegate, account)))).doOnError(FunctionAdapter2(0, ListenerFunction(delegate, 18))).mailDisposable("syncFolderWhenListActivity")
            }
            else -> delegate.onAccountFolder(account, folder)
        }
    }
}
