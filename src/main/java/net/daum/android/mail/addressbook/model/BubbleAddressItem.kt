/*
 * Address entry built from a raw address or name and email, with no account or stored row, tagged
 * as a recent address and stamped with the current time.
 */
package net.daum.android.mail.addressbook.model

import mail.address.AddressSource
import app.ui.MailStringUtils

class BubbleAddressItem : DaumAddressItem {
    var isSPFPassed = false

    /**
     * accountId and id are both -1, and the display name comes from makeName, so a blank name
     * becomes the email's local part.
     */
    constructor(
        name: String?,
        email: String,
    ) : super(
        -1,
        -1,
        makeName(name, email),
        email,
        MailStringUtils.normalizeHangul(makeName(name, email)),
        System.currentTimeMillis(),
        AddressSource.RECENT_ADDRESS,
    )

    /**
     * addressToItem can yield "NONAME" with an empty email when parsing fails.
     */
    constructor(address: String) : this(addressToItem(address).first, addressToItem(address).second)
}
