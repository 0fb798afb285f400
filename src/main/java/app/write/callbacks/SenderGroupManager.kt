package app.write.callbacks

import android.util.Log
import app.ui.Logger2
import mail.attachment.SenderItem
import mail.attachment.SenderItemManager
import net.daum.android.mail.legacy.model.Account

/**
 * The senders the write screen offers: one group per account (seeded with the account's own
 * address), the group whose default sender is used (selectedGroup) and the sender picked by the
 * user (currentSender). Joined from the older write screen's sender manager.
 */
class SenderGroupManager(accounts: List<Account>?) {

    val itemGroups = ArrayList<SenderItemManager>()

    var currentSender: SenderItem? = null

    var selectedGroup: SenderItemManager? = null

    init {
        if (accounts != null) {
            for (account in accounts) {
                val group = SenderItemManager(account)
                group.addItem(SenderItem(account, account.name, account.email))
                itemGroups.add(group)
            }
        }
    }

    fun find(accountId: Long): SenderItemManager? = itemGroups.firstOrNull { it.account.id == accountId }

    /** The account's group; the first group when the account has none. */
    fun setDefaultSenderGroup(accountId: Long) {
        Logger2.printLog(Log.VERBOSE, "SenderItemManager", "[SenderAddress] set default group:$accountId")
        selectedGroup = find(accountId) ?: itemGroups[0]
    }
}
