/*
 * Maps a kind to one error-handling action: kinds 0 and 1 only cast the value and drop it, while
 * kinds 2 and 3 log it as a Throwable under different tags.
 */
package mail.header.handlers

import app.ui.Logger2

internal class ErrorLogger constructor (private val kind: Int) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> value as String
      1 -> value as Throwable
      2 -> Logger2.error("MailContentView", "bindViewModel#renderEvent", value as Throwable)
      else -> Logger2.error("MailContentHeaderView", "bindviewModel", value as Throwable)
    }
  }

  companion object {
    val IGNORE = ErrorLogger(0)
    val RENDER_ERROR = ErrorLogger(1)
    val BIND_ERROR = ErrorLogger(2)
    val HEADER_ERROR = ErrorLogger(3)
  }
}
