/*
 * Resolves the spam folder for an account. A Cinnamon account asking for SpamFolder gets the
 * DaumSpamFolder type; every other case, whatever class is passed, looks up SpamFolder. The result
 * may be null.
 */
package app.command

import android.content.Context
import app.dao.MailDao
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder

object SpamFolderClassFunction : Function3<Context, Account, Class<out SFolder>, SFolder?> {
    override fun invoke(context: Context, account: Account, clazz: Class<out SFolder>): SFolder? {
        val spamClass =
            if (account.isIncomingCinnamon && clazz == SpamFolder::class.java) DaumSpamFolder::class.java else SpamFolder::class.java
        return MailDao.FOURTH_INSTANCE
            .getFolderByType(context, account.id, spamClass)
    }
}
