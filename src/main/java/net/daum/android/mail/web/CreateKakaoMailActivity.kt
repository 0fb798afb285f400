/*
 * Opens the web flow with the navigation bar hidden, a fixed user agent and
 * CreateKakaoMailWebViewClient. It stays open only when the "access_token" extra parses into a
 * token through parseOAuthToken.
 */
package net.daum.android.mail.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import account.login.parseOAuthToken
import com.kakao.sdk.auth.model.OAuthToken
import app.ui.model.NotModifiedException
import app.ui.Logger2
import app.webview5.CreateKakaoMailWebViewClient
import app.webview.CommonWebViewClient

class CreateKakaoMailActivity : MailCommonWebViewActivity() {

    override fun createWebView(): WebView {
        val webView = super.createWebView()
        // super.createWebView assigns binding, so it must run first. Hiding the layer here
        // overrides the extra-driven choice made there and leaves no navigation buttons.
        binding.navigationLayer.visibility = View.GONE
        return webView
    }

    /**
     * Returns the URL unchanged, so unlike the parent a "return_url" extra adds no rtnUrl
     * parameter.
     */
    override fun resolveUrl(url: String): String {
        return url
    }

    override fun isAccountRequired(): Boolean {
        return true
    }

    override fun getUserAgent(): String {
        return "iphone KAKAOTALK 8.8.2"
    }

    override fun createWebViewClient(): CommonWebViewClient {
        return CreateKakaoMailWebViewClient(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.finishWithResultCode(RESULT_CANCELED)
        super.onCreate(savedInstanceState)
        // The parsed token is only checked for null and then dropped. A missing extra, a parse
        // failure or a null result all end in finish().
        var token: OAuthToken? = null
        try {
            val accessToken = intent.getStringExtra("access_token")
            if (accessToken != null) {
                token = parseOAuthToken(accessToken)
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        // Without a valid Kakao token there is nothing to show
        if (token == null) finish()
    }

    override fun finishWithResultCode(resultCode: Int) {
        super.finishWithResultCode(resultCode)
    }
}
