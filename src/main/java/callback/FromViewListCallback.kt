package callback

import androidx.paging.compose.LazyPagingItems
import app.dao.MailDao
import app.folder.AppUtils
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.SMessage

/**
 * Row tap of a mail list, chosen by kind. Kind 4: a mail of the sender's list (FromViewActivity)
 * opens in the read screen, paged through the mails loaded so far. A mail whose folder can't be
 * found opens nothing.
 */
class FromViewListCallback(
    private val kind: Int,
    private val activity: FromViewActivity,
    private val pagingItems: LazyPagingItems<SMessage>
) : (SMessage) -> Unit {

    override fun invoke(message: SMessage) {
        when (kind) {
            4 -> {
                val folder = message.folder ?: MailDao.DEFAULT_INSTANCE.getFolder(activity, message.folderId) ?: return
                AppUtils.showMessageActions(activity, folder, message, pagingItems.itemSnapshotList.items, false)
            }
        }
    }
}
