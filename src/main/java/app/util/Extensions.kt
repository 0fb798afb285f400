package app.util

import android.content.Context
import app.dao.MailDao
import app.folder2.SFolderFactory
import app.ui.Logger2
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Small helpers the start-up and navigation code shares: fire-and-forget subscriptions that log
 * their failure under a name, and the folder lookup by id or by folder class.
 */
object Extensions {

    /**
     * Subscribes and ignores the result. A failure is logged under name instead of reaching the
     * global error handler.
     */
    @JvmStatic
    fun subscribeWithLog(completable: Completable, name: String): Disposable {
        return completable.subscribe({}, { e -> Logger2.error("Extensions", "[rx] $name", e) })
    }

    @JvmStatic
    fun <T> subscribeSingleWithLog(single: Single<T>, name: String): Disposable {
        return single.subscribe({}, { e -> Logger2.error("Extensions", "[rx] $name", e) })
    }

    /**
     * A folder id other than 0 is a stored folder row. Id 0 means there is no stored row: a virtual
     * or combined folder of folderClass is built for the account.
     */
    @JvmStatic
    fun findFolder(context: Context, account: Account, folderId: Long, folderClass: Class<*>): SFolder? {
        if (folderId != 0L) {
            return MailDao.DEFAULT_INSTANCE.getFolder(context, folderId)
        }
        val folder = SFolderFactory.instantiate(folderClass)
        folder.setAccountId(account.id)
        return folder
    }
}
