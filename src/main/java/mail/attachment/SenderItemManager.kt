/*
 * Collects the sender choices for one account in insertion order and tracks which one is the
 * default. An item set through setDefaultItem wins; until then the first added item serves as the
 * default, and with no items the default is null.
 */
package mail.attachment

import android.util.Log
import app.ui.Logger2
import app.write.address.EmailUtils
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils

class SenderItemManager(val account: Account) {
    val items: ArrayList<SenderItem> = ArrayList()

    var explicitDefault: SenderItem? = null

    fun getDefaultItem(): SenderItem? {
        return explicitDefault ?: items.firstOrNull()
    }

    fun addItem(item: SenderItem) {
        val email = item.email
        val incomingCinnamon = item.account.isIncomingCinnamon

        Logger2.printLog(Log.VERBOSE, "SenderItemManager", CommonUtils.buildStringBuilder("[SenderAddress] add:", email, "/").append(item.name).append("/").append(incomingCinnamon).toString())

        items.add(item)
    }

    fun containsEmail(email: String): Boolean {
        return items.any {
            EmailUtils.isSameAddress(email, it.email)
        }
    }

    fun setDefaultItem(item: SenderItem?) {
        // A null item fails here with a NullPointerException before anything is logged or stored.
        val incomingCinnamon = item!!.account.isIncomingCinnamon
        Logger2.printLog(Log.VERBOSE, "SenderItemManager",
            "[SenderAddress] setDefaultItem:" + item.email + "/" + item.name + "/" + incomingCinnamon
        )
        explicitDefault = item
    }

}
