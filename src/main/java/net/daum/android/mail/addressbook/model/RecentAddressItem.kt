/*
 * Wraps a recently used contact as a DaumAddressItem of source RECENT_ADDRESS. The name comes from
 * makeName(name, email). An empty jaso is replaced by the Hangul-normalized made name, while a
 * given one is kept. The second constructor fills the fields from a server response model.
 */
package net.daum.android.mail.addressbook.model

import android.text.TextUtils
import net.daum.android.mail.backend.model.contacts.recent.RecentContactsResponseModel
import mail.address.AddressSource
import app.ui.MailStringUtils

class RecentAddressItem (
    accountId      : Long,
    addressId      : Long,
    name           : String?,
    email          : String,
    jaso           : String = "",
    regDate        : Long
):
    DaumAddressItem(accountId,
        addressId,
        AbstractAddressItem.makeName(name, email),
        email,
        if (TextUtils.isEmpty(jaso)) MailStringUtils.normalizeHangul(AbstractAddressItem.makeName(name, email)) else jaso,
        regDate,
        AddressSource.RECENT_ADDRESS
    )
{
    /**
     * Omits jaso, so the empty default makes the primary constructor compute it; regDate is the
     * response date in milliseconds.
     */
    constructor(accountId : Long, responseModel: RecentContactsResponseModel) : this(
        accountId,
        responseModel.id,
        responseModel.name,
        responseModel.email,
        regDate = responseModel.getRegDate().time
    )

    /**
     * Equal only when email, name, account id and id all match; hashCode concatenates the same
     * four values.
     */
    override fun equals(other: Any?): Boolean {
        return (other is RecentAddressItem) && (this.getEmail() == other.getEmail()) && (this.getName() == other.getName()) && (this.accountId == other.accountId) && (this.id == other.id)
    }

    override fun hashCode(): Int {
        var result = accountId.toString() + getEmail() + getName() + id
        return result.hashCode()
    }
}
