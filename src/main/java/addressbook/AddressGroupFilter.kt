/*
 * Decides whether address groups are accepted, using three shared instances picked by kind. Kinds
 * 0 and 1 check a CinnamonAddressGroup through isAccepted, and kind 2 accepts a
 * DaumGroupAddressItem whose name is non-empty.
 */
package addressbook

import java.util.Locale
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddressGroup

class AddressGroupFilter(
    val kind: Int,
) : (Any?) -> Any? {
    // Kind 0 accepts groups with a type and addresses; the others accept SMARTWORK or USER groups.
    fun isAccepted(value: CinnamonAddressGroup): Boolean {
        return if (kind == 0) {
            value.type.length > 0 && value.getAddrs.isNotEmpty()
        } else {
            val locale: Locale = Locale.ROOT
            // Locale.ROOT keeps the uppercasing independent of the device language, so "smartwork"
            // and "User" both match on any locale.
            val typeLabel = value.type.uppercase(locale)
            typeLabel == "SMARTWORK" || value.type.uppercase(locale) == "USER"
        }
    }

    override fun invoke(value: Any?): Any? = when (kind) {
        0, 1 -> this.isAccepted(value as CinnamonAddressGroup)
        else -> (value as DaumGroupAddressItem).getName().length > 0
    }

    companion object {
        val NON_EMPTY_GROUP = AddressGroupFilter(0)
        val USER_GROUP = AddressGroupFilter(1)
        val NAMED_ITEM = AddressGroupFilter(2)
    }
}
