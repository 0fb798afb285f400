/*
 * Gives DaumAddressRepository callbacks chosen by kind. Kind 0 and every kind other than 1 log an
 * added group or address when debugForceLog is set and return Unit. Kind 1 returns a Boolean keep
 * or drop decision.
 */
package addressbook

import android.util.Log
import android.text.TextUtils
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem

class AddressRepositoryHandler(
    val repository: DaumAddressRepository,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val item = value as DaumGroupAddressItem
            if (MailApplication.debugForceLog) {
                Logger2.printLog(Log.VERBOSE, "DaumAddressRepository", "add group $item")
            }
            Unit
        }
        1 -> {
            // An address item needs an e-mail and a name to be kept.
            val item = value as DaumAddressItem
            // TextUtils.isEmpty treats null and "" alike, so a null e-mail is rejected. For
            // example, e-mail "a@b" with name "" gives false.
            if (item is DaumAddressItem && TextUtils.isEmpty(item.getEmail())) {
                false
            } else {
                !TextUtils.isEmpty(item.getName())
            }
        }
        else -> {
            val item = value as DaumAddressItem
            if (MailApplication.debugForceLog) {
                Logger2.printLog(Log.VERBOSE, "DaumAddressRepository", "add address $item")
            }
            Unit
        }
    }
}
