/*
 * Parses MIME content-type strings such as text/plain; charset=utf-8 into a ContentType, and also
 * filters tag sets. The tokenizer helpers share a LazyValue cursor that each call advances in
 * place, so every step resumes where the previous one stopped. Any malformed input raises an
 * IllegalArgumentException with no message.
 */
package app.media

import android.content.res.AssetFileDescriptor
import app.mime.ContentType
import app.parse.LazyValue
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale

/**
 * The program uses the companion's helpers; the library callbacks the merged class implemented
 * are in MediaContentHelperInternals.
 */
class MediaContentHelper {
    companion object {
        @JvmField
        var instance: MediaContentHelper? = null

        /**
         * "interval" 또는 "app_forg_" 로 시작하는 태그만 골라 하나의 문자열로 결합한다.
         *
         * @param tags 필터링할 태그 목록입니다.
         * @return 필터링된 태그를 결합한 문자열을 반환합니다.
         */
        @JvmStatic
        fun filterAndJoinTags(tags: Set<String>): String {
            // Tags keep the set's iteration order and are joined with the default ", " separator,
            // so an empty result is the empty string. For example, interval_5, misc and app_forg_x
            // give "interval_5, app_forg_x" when the set yields them in that order.
            val newList = ArrayList<String>()
            tags.toList().forEach {
                if (it.startsWith("interval") || it.startsWith("app_forg_")) {
                    newList.add(it)
                }
            }
            return newList.joinToString()
        }

        @JvmStatic
        fun skipWhitespace(startPos: Int, string: String): Int {
            var startPos = startPos
            // Skips every character outside the printable ASCII range '!'..'~', so control and
            // non-ASCII characters are skipped as well as spaces. Returns string.length when
            // nothing printable remains.
            while (startPos < string.length && string[startPos] !in '!'..'~') {
                startPos++
            }
            return startPos
        }

        @JvmStatic
        fun isTspecial(c: Char): Boolean {
            return c == '(' || c == ')' || c == '[' || c == ']' || c == '<' || c == '>' || c == '@' || c == ',' || c == ';' || c == ':' || c == '\\' || c == '"' || c == '/' || c == '?' || c == '='
        }

        @JvmStatic
        fun parseToken(s: String, index: LazyValue): String {
            val token = StringBuilder()
            index.value = skipWhitespace(index.value, s)
            // A token must begin with a printable, non-special character. Starting at index 0 of
            // text/plain, the token is "text" and the cursor stops at 4, on the '/'.
            if (index.value >= s.length || isTspecial(s[index.value])) {
                throw IllegalArgumentException()
            }
            do {
                token.append(s[index.value++])
            } while (index.value < s.length && s[index.value] in '!'..'~' && !isTspecial(s[index.value]))
            return token.toString()
        }

        @JvmStatic
        fun parseContentType(mime: String?): ContentType {
            // Creates the shared instance on first use, as a side effect of parsing.
            if (instance == null) instance = MediaContentHelper()
            val type = ContentType()
            type.primaryType = null
            type.subType = null
            type.parameters = null
            type.extraParameters = null
            // A null input returns a ContentType with all four fields null instead of throwing.
            if (mime != null) {
                val index = LazyValue()
                // The primary type, subtype and attribute names are lowercased with the default
                // locale, while parameter values keep their case.
                type.primaryType = parseToken(mime, index).lowercase(Locale.getDefault())
                index.value = skipWhitespace(index.value, mime)
                if (index.value >= mime.length || mime[index.value] != '/') {
                    throw IllegalArgumentException()
                }
                index.value++
                type.subType = parseToken(mime, index).lowercase(Locale.getDefault())
                type.parameters = Hashtable()
                type.extraParameters = Hashtable()
                // Each pass expects a ';' then name=value, with optional whitespace around the
                // parts, and the loop ends cleanly only at the end of the string. For example,
                // Text/HTML; charset=UTF-8 yields text, html and {charset=UTF-8}.
                while (true) {
                    index.value = skipWhitespace(index.value, mime)
                    if (index.value >= mime.length) {
                        break
                    }
                    if (mime[index.value] != ';') {
                        throw IllegalArgumentException()
                    }
                    index.value++
                    val attribute = parseToken(mime, index).lowercase(Locale.getDefault())
                    index.value = skipWhitespace(index.value, mime)
                    if (index.value >= mime.length || mime[index.value] != '=') {
                        throw IllegalArgumentException()
                    }
                    index.value = skipWhitespace(index.value + 1, mime)
                    if (index.value >= mime.length) {
                        throw IllegalArgumentException()
                    }
                    var value: String
                    // Quoted values lose their surrounding quotes and keep the character after
                    // each backslash literally, so the quoted text a\"b becomes a"b.
                    if (mime[index.value] == '"') {
                        val encoded = StringBuilder()
                        index.value++
                        if (index.value >= mime.length) {
                            throw IllegalArgumentException()
                        }
                        // false right after a backslash, so the next character is taken as is
                        var isOdd = true
                        while (mime[index.value] != '"' || !isOdd) {
                            val c = mime[index.value++]
                            if (!isOdd) {
                                encoded.append(c)
                                isOdd = true
                            } else if (c == '\\') {
                                isOdd = false
                            } else {
                                encoded.append(c)
                                isOdd = true
                            }
                            // The check runs after each character, so a value with no closing
                            // quote throws instead of reading past the end.
                            if (index.value == mime.length) {
                                throw IllegalArgumentException()
                            }
                        }
                        index.value++
                        value = encoded.toString()
                    } else {
                        value = parseToken(mime, index)
                    }
                    // A repeated attribute overwrites the earlier value in the Hashtable.
                    type.parameters!![attribute] = value
                }
            }
            return type
        }
    }
}
