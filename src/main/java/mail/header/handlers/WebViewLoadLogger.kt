/*
 * Logs a verbose message when the web view finishes loading; LOAD_DONE is the shared instance.
 */
package mail.header.handlers

import app.ui.Logger2

internal class WebViewLoadLogger : () -> Unit {
  override fun invoke() {
    Logger2.verbose("MailContentView", "[eml] load webView done")
  }

  companion object {
    val LOAD_DONE = WebViewLoadLogger()
  }
}
