package accountutil

import account.AccountManager2
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * The account a folder belongs to.
 */
object FolderAccounts {

    /**
     * Looks the folder's account id up in the account list; a combined folder (account id -1)
     * gets the combined account. Null when no account has that id.
     */
    @JvmStatic
    fun getFolderAccount(folder: SFolder): Account? = AccountManager2.instance.getAccountById(folder.accountId)
}
