/*
 * Builds a search pattern from a typed query and asks one address source for at most limit
 * matches. A failing lookup is logged and yields an empty list, so callers never see the
 * exception.
 */
package app.address

import app.ui.LogHelper
import addressbook.DataSource
import android.util.Log
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.addressbook.model.AddressItem
import kotlin.text.Regex

internal suspend fun suggestAddressJob(source: DataSource, query: String, limit: Int): List<AddressItem> {
    var isCjk = true
    Logger2.printLog(Log.VERBOSE, "DaumAddressManager", "suggestAddress(${source::class.java.simpleName}):$query ")
    // A query made only of Hangul jamo is matched character by character
    for(char in query) {
        // These ranges are the Hangul Jamo, Compatibility Jamo and Jamo Extended-A and Extended-B
        // blocks. Any space fails the test, and an empty query skips the loop and keeps the
        // per-character branch.
        if (char !in '\u1100'..'\u11ff' && char !in '\u3130'..'\u318f' && char !in '\ua960'..'\ua97f' && char !in '\ud7b0'..'\ud7ff') {
            isCjk = false
            break
        }
    }

    // Either branch joins its pieces with % through an AddressLogLambda mapper. The word branch
    // collapses each run of whitespace into one separator.
    val newQ = if(isCjk) {
        query.trim().toList().joinToString("%") { AddressLogLambda.charToString(it) as CharSequence }
    } else {
        query.trim().split(Regex("\\s+")).joinToString("%") { AddressLogLambda.stringIdentity(it) as CharSequence }
    }
    val items = try {
        source.findItems(limit, newQ)
    } catch (e: Throwable) {
        // Any failure becomes null. NotModifiedException is logged with only its message, and
        // other errors are logged with the throwable.
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    return items?.let {
        Logger2.printLog(Log.INFO, "DaumAddressManager", "suggestAddress(${source::class.java.simpleName}):$newQ result:${it.size}")
        it
    } ?: emptyList()
}
