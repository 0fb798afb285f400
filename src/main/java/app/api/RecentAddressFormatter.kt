/*
 * Formats a RecentAddressItem as "[name <email>], " when kind is 0, and returns null for any other
 * kind. ERROR_IGNORER, which ApiClient.callApi passes as its error handler, therefore maps any
 * input to null.
 */
package app.api

import net.daum.android.mail.addressbook.model.RecentAddressItem
import unnamed.CommonUtils

class RecentAddressFormatter(private val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // A kind 0 instance given anything but a RecentAddressItem throws
                // ClassCastException.
                val addr = p1 as RecentAddressItem
                return CommonUtils.concatFive("[", addr.getName(), " <", addr.getEmail(), ">], ")
            }
            else -> return null
        }
    }

    companion object {
        @JvmField
        val FORMATTER = RecentAddressFormatter(0)

        @JvmField
        val ERROR_IGNORER = RecentAddressFormatter(1)
    }
}
