package app.state

import app.ui.Logger2

/**
 * Variant 0 expects a Throwable and returns Unit. Any other variant expects a LoadEvent.
 * Other input throws ClassCastException.
 */
class WebViewEventLambda(variant: Int) : (Any) -> Any {
    private val variant: Int = variant

    override operator fun invoke(param: Any): Any {
        return when (this.variant) {
            0 -> {
                Logger2.error("MailContentWebViewManager", "exception when observe webview event", param as Throwable)
                Unit
            }

            else -> {
                val event = param as LoadEvent
                // Only FINISH and TIMEOUT count as terminal. Every other event gives false.
                event == LoadEvent.EVENT_FINISH || event == LoadEvent.EVENT_TIMEOUT
            }
        }
    }

    companion object {
        @JvmField val LOG_EXCEPTION: WebViewEventLambda = WebViewEventLambda(0)

        @JvmField val IS_TERMINAL_EVENT: WebViewEventLambda = WebViewEventLambda(1)
    }
}
