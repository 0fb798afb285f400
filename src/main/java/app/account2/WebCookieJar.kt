/*
 * Lets OkHttp share cookies with the WebView CookieManager. Requests read the WebView's cookie
 * string for their URL, and responses write their cookies back and flush them. REMOTE_OPTION turns
 * off reading and LOCAL_OPTION turns off writing; cookieMode is fixed at DEFAULT_OPTION here, so
 * both directions run.
 */
package app.account2

import android.net.Uri
import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class WebCookieJar : CookieJar {

    val cookieMode = AccountStateOption.DEFAULT_OPTION

    /////////////////////////////////////////////////////////////////////
    // Override methods

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return when {
            cookieMode == AccountStateOption.REMOTE_OPTION -> emptyList()
            else -> runCatching {
                // The single "a=1; b=2" string is split on semicolons, and each piece is parsed
                // against the request url, dropping pieces Cookie.parse rejects; an exception or a
                // blank string gives an empty list.
                CookieManager.getInstance().getCookie(url.toString())
            }.getOrNull()?.takeIf { it.isNotBlank() }?.split(";")?.mapNotNull { s ->
                Cookie.parse(url, s)
            } ?: emptyList()
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        when {
            cookieMode == AccountStateOption.LOCAL_OPTION -> Unit
            cookies.isEmpty() -> Unit
            else -> {
                val requestUrl = url.toString()
                runCatching {
                    cookies.forEach { cookie ->
                        CookieManager.getInstance().setCookie(cookie.domain.let { domain ->
                            when {
                                domain.isBlank() -> requestUrl
                                !cookie.secure -> domain
                                domain.matches(Regex("^https?://.+")) -> Uri.parse(domain).buildUpon().scheme("https").toString()
                                else -> "https://$domain"
                            }
                        }, cookie.toString())
                    }
                    // flush writes the cookies to persistent storage; runCatching swallows any
                    // exception from setting or flushing, and cookies already set stay set.
                    CookieManager.getInstance().flush()
                }
            }
        }
    }
}
