/*
 * Builds an address item straight from a name and an email: account and id are -1, the source is
 * LOCAL, regDate is the construction time, and jaso is the Hangul-normalized form of the made
 * name.
 */
package net.daum.android.mail.addressbook.model

import mail.address.AddressSource
import app.ui.MailStringUtils

class LocalAddressItem(name: String?, email: String) : DaumAddressItem(
    -1,
    -1,
    AbstractAddressItem.makeName(name, email),
    email,
    MailStringUtils.normalizeHangul(AbstractAddressItem.makeName(name, email)),
    System.currentTimeMillis(),
    AddressSource.LOCAL
)
