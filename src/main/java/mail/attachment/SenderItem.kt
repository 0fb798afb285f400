/*
 * Holds a sender name and email for one account. Equality and hashing use only the account id and
 * the email, and formatting depends on the account type and on whether a name is present.
 */
package mail.attachment

import android.text.TextUtils
import net.daum.android.mail.legacy.model.Account

open class SenderItem(val account: Account, val name: String, val email: String) {

    /**
     * An empty name gives just the email, and a name gives the quoted form, e.g. "A" <a@x>.
     */
    open fun formatAddress(): String = when {
        account.isIncomingCinnamon -> {
            name + "," + email
        }

        !TextUtils.isEmpty(name) -> {
            String.format("\"%s\" <%s>", name, email)
        }

        else -> {
            email
        }
    }

    final override fun equals(other: Any?): Boolean {
        return if (other is SenderItem) {
            other.account.id == account.id &&
                    TextUtils.equals(other.email, email)
        } else {
            super.equals(other)
        }
    }

    final override fun hashCode(): Int {
        return 31 * account.id.hashCode() + email.hashCode()
    }

    final override fun toString(): String {
        return if (TextUtils.isEmpty(name)) {
            email
        } else {
            String.format("%s <%s>", name, email)
        }
    }
}
