package analytics

import app.result.TiaraAnalytics

/**
 * Entry to the app's analytics tracker (the shared [TiaraAnalytics]).
 */
object Analytics {

    /**
     * The shared tracker, created on first use.
     */
    @JvmStatic
    fun tracker(): TiaraAnalytics = TiaraAnalytics.shared.value

    /**
     * Event properties in the given order, for [TiaraAnalytics.sendEvent].
     */
    @JvmStatic
    fun paramsOf(vararg params: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*params)
}
