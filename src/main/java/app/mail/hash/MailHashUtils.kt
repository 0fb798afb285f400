package app.mail.hash

import net.daum.android.mail.legacy.model.SMessage

/**
 * The spam-link hash code of a mail (its X-Hera-Urls header): empty until the header is read, and
 * "none" when the mail had no such header.
 */
object MailHashUtils {
    private const val NO_HASH_CODE = "none"

    /** True when the mail carries a spam-link hash code the server can check its URLs by. */
    @JvmStatic
    fun hasHashCode(message: SMessage): Boolean {
        val hashCode = message.getSpamLinkHashCode()
        return !hashCode.isNullOrEmpty() && hashCode != NO_HASH_CODE
    }
}
