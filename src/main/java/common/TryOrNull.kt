package common

import app.ui.Logger2
import app.ui.model.NotModifiedException

/**
 * Runs [block] and gives null instead of throwing. A NotModifiedException is expected and only
 * logged verbosely; any other throwable is logged as an error.
 */
inline fun <T> tryOrNull(block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
}
