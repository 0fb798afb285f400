/*
 * Returns true only when the throwable's localized message contains the fixed browser-login
 * phrase. A null message gives false.
 */
package app.auth

internal object BrowserLoginErrorMatcher : (Throwable) -> Boolean {
    override fun invoke(e: Throwable): Boolean {
        return e.localizedMessage?.contains("Please log in via your web browser") == true
    }
}
