/*
 * Deletes each given recent address only from the local store. The count the delete returns is
 * added to the shared counter.
 */
package addressbook

import app.dao.MailDao
import kotlin.jvm.internal.Ref
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.RecentAddressItem

class RecentAddressSizeCounter(val total: Ref.IntRef) : Function1<RecentAddressItem, Unit> {

    override fun invoke(item: RecentAddressItem) {
        total.element += MailDao.EIGHTH_INSTANCE.deleteRecentAddress(
            MailApplication.getInstance().applicationContext, item)
    }
}
