/*
 * A shared Intent callback that does nothing; its private constructor leaves NO_OP as the only
 * instance.
 */
package app.webview2

import android.content.Intent

class NoOpIntentConsumer private constructor() : (Intent) -> Unit {
    companion object {
        val NO_OP: NoOpIntentConsumer = NoOpIntentConsumer()
    }

    override fun invoke(intent: Intent) { }
}
