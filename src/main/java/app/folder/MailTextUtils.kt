package app.folder

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Small text helpers: formatting with the default locale, case-insensitive comparison, comma
 * lists and the hex form in which preview texts are stored.
 */
object MailTextUtils {

    @JvmStatic
    fun formatWithLocale(format: String, vararg args: Any?): String =
        String.format(Locale.getDefault(), format, *args)

    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)

    /** True when both are null, or both are equal ignoring case. */
    @JvmStatic
    fun isSameIgnoreCase(value: String?, other: String?): Boolean =
        if (value == null) other == null else value.equals(other, ignoreCase = true)

    /** The comma-separated tokens of the text, in order; empty tokens are kept. */
    @JvmStatic
    fun splitComma(text: String): Array<String> = text.split(",").toTypedArray()

    /** The UTF-8 bytes of the text as lower-case hex, two digits a byte; null stays null. */
    @JvmStatic
    fun toHexString(text: String?): String? {
        if (text == null) return null
        val bytes = text.toByteArray(StandardCharsets.UTF_8)
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xff
            sb.append(Character.forDigit(v shr 4, 16)).append(Character.forDigit(v and 0x0f, 16))
        }
        return sb.toString()
    }

    /**
     * Reads text written by toHexString. A value that is not an even-length run of hex digits was
     * stored as plain text and is returned as it is.
     */
    @JvmStatic
    fun decodeHexUtf8(hex: String?): String? {
        if (hex == null || hex.length % 2 != 0) return hex
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            val high = Character.digit(hex[i * 2], 16)
            val low = Character.digit(hex[i * 2 + 1], 16)
            if (high < 0 || low < 0) return hex
            bytes[i] = ((high shl 4) or low).toByte()
        }
        return String(bytes, StandardCharsets.UTF_8)
    }

    /** The text URL-decoded when it holds %-escapes, else as it is; "" for null. */
    @JvmStatic
    fun urlDecodeIfEncoded(text: String?): String {
        if (text == null) return ""
        if (!Regex("%[0-9a-fA-F]{2}").containsMatchIn(text)) return text
        return try {
            URLDecoder.decode(text, "UTF-8")
        } catch (e: IllegalArgumentException) {
            text
        }
    }

    /** The text with every run of whitespace made one space, trimmed. */
    @JvmStatic
    fun compactText(text: String): String = text.replace(Regex("\\s+"), " ").trim()

    /**
     * The subject with a run of leading Re:/Fw:/Fwd: prefixes (any case) collapsed to the first
     * one, e.g. "Re: RE: Fw: x" -> "Re: x". A subject without such a prefix comes back as is.
     */
    @JvmStatic
    fun collapseReplyPrefix(subject: String): String {
        val pattern = java.util.regex.Pattern.compile("(^(re|fw|fwd):\\s*).*", java.util.regex.Pattern.CASE_INSENSITIVE)
        var matcher = pattern.matcher(subject)
        if (!matcher.matches()) return subject
        val first = matcher.group(1)!!
        var rest = subject.substring(first.length)
        matcher = pattern.matcher(rest)
        while (matcher.matches()) {
            rest = rest.substring(matcher.group(1)!!.length)
            matcher = pattern.matcher(rest)
        }
        return first + rest
    }
}
