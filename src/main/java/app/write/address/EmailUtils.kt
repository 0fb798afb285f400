package app.write.address

import android.text.TextUtils
import android.util.Patterns
import java.util.Locale

/**
 * Address checks and the portal's two equivalent mail domains: an address at daum.net also
 * receives mail sent to the same name at hanmail.net, and the other way round.
 */
object EmailUtils {
    private const val DAUM_DOMAIN = "daum.net"
    private const val HANMAIL_DOMAIN = "hanmail.net"

    @JvmStatic
    fun isValidEmail(email: String?): Boolean =
        !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!.trim()).matches()

    @JvmStatic
    fun isEmailAddress(value: String?): Boolean = isValidEmail(value)

    /** [name, domain]; a missing part is "". */
    @JvmStatic
    fun splitEmail(email: String?): Array<String> {
        val split = arrayOf("", "")
        if (TextUtils.isEmpty(email)) {
            return split
        }
        val splits = email!!.split("@")
        if (splits.isNotEmpty()) {
            split[0] = splits[0]
        }
        if (splits.size > 1) {
            split[1] = splits[1]
        }
        return split
    }

    /** The part after '@', lower-cased, or null when there is none. */
    @JvmStatic
    fun getDomain(email: String?): String? {
        if (email == null) return null
        val at = email.lastIndexOf('@')
        if (at < 0 || at == email.length - 1) return null
        return email.substring(at + 1).trim().lowercase(Locale.ENGLISH)
    }

    @JvmStatic
    fun isDaumEmail(email: String?): Boolean {
        val domain = getDomain(email)
        return domain == DAUM_DOMAIN || domain == HANMAIL_DOMAIN
    }

    @JvmStatic
    fun hasAlternateDomain(email: String?): Boolean = isDaumEmail(email)

    @JvmStatic
    fun hasAlternateEmail(email: String?): Boolean = isDaumEmail(email)

    /** The same name at the other portal domain, or null for any other domain. */
    @JvmStatic
    fun getAlternateEmail(email: String?): String? {
        val domain = getDomain(email) ?: return null
        val name = email!!.substring(0, email.lastIndexOf('@'))
        return when (domain) {
            DAUM_DOMAIN -> "$name@$HANMAIL_DOMAIN"
            HANMAIL_DOMAIN -> "$name@$DAUM_DOMAIN"
            else -> null
        }
    }

    /** Same address ignoring case, counting the two portal domains as one. */
    @JvmStatic
    fun isSameAddress(email: String?, other: String?): Boolean {
        if (email == null || other == null) return false
        if (email.trim().equals(other.trim(), ignoreCase = true)) return true
        val alternate = getAlternateEmail(email.trim()) ?: return false
        return alternate.equals(other.trim(), ignoreCase = true)
    }

    /** A plus address (name+tag@domain). */
    @JvmStatic
    fun isAlias(email: String?): Boolean {
        if (email == null) return false
        val at = email.lastIndexOf('@')
        val name = if (at >= 0) email.substring(0, at) else email
        return name.contains("+")
    }

    /** An address at one of the portal's own mail domains. */
    @JvmStatic
    fun isServiceDomain(email: String?): Boolean = isDaumEmail(email)
}
