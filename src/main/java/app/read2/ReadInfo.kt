/*
 * Base for a read screen's arguments, parsed from a Bundle at construction into a thread flag, a
 * folder and that folder's account. Subclasses supply the items, the position, the selected
 * message and the Single that delivers them. A missing folder or unknown account throws
 * DefaultStatusException, so construction fails instead of leaving fields unset.
 */
package app.read2

import android.content.Context
import android.os.Build
import android.os.Bundle
import app.mail.ArgumentAccessor
import app.mail.util.MailUtils
import io.reactivex.Single
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

abstract class ReadInfo(extras: Bundle) {

    abstract fun getItems(): List<*>

    abstract fun getPosition(): Int

    /** 1 an ordinary read (a mail of a list), 2 the read-receipt (sent notification) screen. */
    abstract fun getMessageType(): Int

    abstract fun getSelectedMessage(): SMessage

    abstract fun toObservable(context: Context): Single<*>

    val threadEnabled: Boolean
    val folder: SFolder
    val account: Account

    init {
        // Threading counts as enabled when the key is absent.
        threadEnabled = extras.getBoolean("enabledThread", true)
        // From TIRAMISU the folder is read through ArgumentAccessor, and earlier through
        // getSerializable. Either way, a non-SFolder value becomes null.
        val rawFolderArg = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ArgumentAccessor.getFolderArg(extras)
        else extras.getSerializable("folder")) as? SFolder
        folder = rawFolderArg ?: throw DefaultStatusException()
        val accountManager = MailUtils.getAccountManager()
        account = accountManager.getAccountById(folder.accountId) ?: throw DefaultStatusException()
    }
}
