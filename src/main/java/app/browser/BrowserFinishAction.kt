/*
 * Finishes the given BrowserActivity when invoked as a no-argument function.
 */
package app.browser

import net.daum.mf.login.ui.browser.BrowserActivity

class BrowserFinishAction(private val activity: BrowserActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
