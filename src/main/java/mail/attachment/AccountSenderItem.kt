/*
 * Sender address tied to one account, with a selection flag and account id; it always formats as
 * name,email, and it classifies service addresses differently for each account type.
 */
package mail.attachment

import app.write.address.EmailUtils
import net.daum.android.mail.legacy.model.Account

class AccountSenderItem(account: Account, name: String, email: String, var selected: Boolean, val accountId: Long, type: String) : SenderItem(account, name, email) {
    override fun formatAddress(): String {
        return name + "," + email
    }

    fun isServiceAddress(): Boolean {
        val result: Boolean
        val isHomeAccount = account.isDaum
        val email = this.email
        // On the isDaum path, an alias containing '+' is never a service address, even on a
        // service domain.
        result = if (isHomeAccount && EmailUtils.isServiceDomain(email) && !email.contains("+")) {
            true
        } else {
            account.isKakao && email != null && email.endsWith("@company.example")
        }
        return result
    }
}
