/*
 * Name and email pair that Gson serializes under the keys "name" and "email"; the secondary
 * constructor copies both from a RecentAddressItem.
 */
package net.daum.android.mail.backend.model.contacts.recent

import net.daum.android.mail.addressbook.model.RecentAddressItem

import com.google.gson.annotations.SerializedName

data class RecentContactsPostModel(
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String
) {
    constructor(item: RecentAddressItem) : this(
        name = item.getName(),
        email = item.getEmail()
    )
}
