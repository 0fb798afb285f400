package util

import net.daum.android.mail.legacy.model.folder.base.SFolder

object MailExtensions {
    /**
     * Whether [other] is the same folder of the same account. SFolder.equals compares names only,
     * so the account is compared too; a missing folder is never the same.
     */
    @JvmStatic
    fun isSameFolder(folder: SFolder, other: SFolder?): Boolean =
        other != null && folder.accountId == other.accountId && folder == other
}
