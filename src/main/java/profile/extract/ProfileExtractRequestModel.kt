/*
 * Describes the sender of a message so that an avatar can get an initial and a color. getInitial
 * takes the first accepted letter or digit from the display name, then from the email, else '?',
 * and caches it per model value. getColor checks a failed SPF result first, then the fixed colors
 * keyed by address or initial, then the color of an account with that address. Failing all those,
 * it takes a palette color chosen from the initial's hash and remembers it under the initial.
 */
package profile.extract

import android.text.TextUtils
import app.media.MailBackgroundWork
import app.ui.ColorPalettes
import app.util3.MailUtils
import kotlin.math.abs
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage

data class ProfileExtractRequestModel (
    val email: String,
    val name: String? = null,
    val subject: String? = null,
    val spfPassed: Boolean? = null,
    val spfFailed: Boolean? = null,
    val isAdminMail: Boolean = false
) {
    companion object {
        /**
         * Keyed by the whole data class, so models with equal fields share one cached initial;
         * entries are never removed.
         */
        private val colorCache = mutableMapOf<ProfileExtractRequestModel, Char>()

        /**
         * Shared by every instance and filled as getColor runs; keys mix full addresses and
         * one-character initials.
         */
        val fixedColors = mutableMapOf<String, Int>(
            "GroupAddress" to 0xFFCBCBCB.toInt()
        )
    }

    /**
     * email falls back to the display name and then to the empty string when addressFrom is empty.
     */
    constructor(message: SMessage) : this(
        email = if (TextUtils.isEmpty(message.addressFrom)) {
            if (TextUtils.isEmpty(message.getDisplayFrom())) {
                ""
            } else {
                message.getDisplayFrom()!!
            }
        } else {
            message.addressFrom!!
        },
        name = message.getDisplayFrom(),
        subject = message.subject,
        spfPassed = message.isSPFPassed(),
        spfFailed = message.isSPFFail,
        isAdminMail = MailUtils.isFromAutoOrigin(message)
    )

    /**
     * name ?: email: an empty but non-null name yields no candidate, so the lookup falls through
     * to the email.
     */
    fun getInitial(): Char =
        colorCache.getOrPut(this) {
            val displayName = name ?: email

            val initialFromName = findInitialCandidate(displayName)
            if (initialFromName != null) return@getOrPut initialFromName

            val initialFromEmail = findInitialCandidate(email)
            if (initialFromEmail != null) return@getOrPut initialFromEmail

            return@getOrPut '?'
        }

    fun getColor(): Int {
        if (spfFailed == true) return 0xFFCCCCCC.toInt()

        val addressStr = email

        var fixedColor = fixedColors[addressStr]
        if (fixedColor != null) return fixedColor

        val initialStr = getInitial().toString()
        fixedColor = fixedColors[initialStr]
        if (fixedColor != null) return fixedColor

        if (addressStr.equals("GroupAddress")) {
            fixedColors["GroupAddress"] = 0xFFCBCBCB.toInt()
            return 0xFFCBCBCB.toInt()
        }

        val account = app.mail.util.MailUtils.getAccountManager().getAccountByEmail(addressStr)
        if (account != null) {
            val accountColor = MailBackgroundWork.getAccountColor(account)
            fixedColors[addressStr] = accountColor
            return accountColor
        }

        val palette = ColorPalettes.CHARACTER_PALETTE
        // abs keeps the index non-negative. For example, 'A' has hashCode 65, so with a 12-color
        // palette the index is 65 % 12 = 5.
        val colorIdx = abs(getInitial().hashCode()) % palette.colors.size
        val color = palette.colors[colorIdx] as Int
        fixedColors[getInitial().toString()] = color
        return color
    }

    private fun findInitialCandidate(text: String): Char? {
        // With MailApplication.debugForceLog set, a failed SPF result gives 'X' as the initial.
        if (MailApplication.debugForceLog && spfFailed == true) {
            return 'X'
        }

        fun isValidInitial(ch: Char): Boolean =
            ch in '\uac00'..'\ud79d' ||
                    ch in '\u3131'..'\u318f' ||
                    ch in '\u1100'..'\u11ff' ||
                    ch in 'A'..'Z' ||
                    ch in '0'..'9' ||
                    ch in 'a'..'z'

        if (!TextUtils.isEmpty(text)) {
            for (char in text.toCharArray()) {
                if (isValidInitial(char)) {
                    // Lowercase letters come back uppercased, so "jane@x" gives 'J'.
                    return char.uppercaseChar()
                }
            }
        }

        return null
    }
}
