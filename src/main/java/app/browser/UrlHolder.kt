/*
 * Carries a URL as the state's action; HandleUnifyDaumCoroutine puts the saved start URL here for
 * the screen.
 */
package app.browser

class UrlHolder(
    val url: String
)
