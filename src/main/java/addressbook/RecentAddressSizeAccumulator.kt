/*
 * For each recent-address item, sends a contact action with the item id to the server and then
 * deletes the item from the local store. The shared counter grows by whatever count the delete
 * returns, and the API's result is ignored.
 */
package addressbook

import app.api.ApiClient
import app.dao.MailDao
import cinnamon.api.ContactAction
import kotlin.jvm.internal.Ref
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.legacy.model.Account

class RecentAddressSizeAccumulator(val total: Ref.IntRef) : Function2<Account, RecentAddressItem, Unit> {

    override fun invoke(account: Account, item: RecentAddressItem) {
        val id = item.id
        ApiClient.callApi(account, ContactAction(account, id, 1) as Function3<*, *, *, *>)
        total.element += MailDao.EIGHTH_INSTANCE.deleteRecentAddress(
            MailApplication.getInstance().applicationContext, item)
    }
}
