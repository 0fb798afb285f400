package util

import app.ui.Logger2

/** Runs [block]; a throwable from it is only logged. */
inline fun tryIgnore(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }
}
