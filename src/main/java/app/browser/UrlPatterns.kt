package app.browser

import java.util.regex.Pattern

object UrlPatterns {
    /**
     * A browser_fallback_url of an intent link is opened in the login browser only when it is a
     * web address (http or https, any case).
     */
    @JvmField
    val fallbackUrl: Pattern = Pattern.compile("(?i)^https?://.+")
}
