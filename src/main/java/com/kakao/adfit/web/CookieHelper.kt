/*
 * Wraps the WebView CookieManager so that enabling, reading, writing and flushing cookies never
 * throw to the caller. Each call runs inside runCatching, and failures are logged through
 * ConnectionState unless they show that the WebView implementation is unavailable.
 */
package com.kakao.adfit.web

import android.util.AndroidRuntimeException
import android.webkit.CookieManager
import android.webkit.WebView
import com.kakao.adfit.report.ConnectionState

internal object CookieHelper {

  fun enableCookies(webView: WebView) {
    runCatching {
      CookieManager.getInstance().setAcceptCookie(true)
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }
      .onFailure {
        // Skips logging only; the failure is still swallowed because it is never rethrown.
        if (it.isIgnorableWebError) return@onFailure
        ConnectionState.instance.logError(it)
      }
  }

  fun getCookie2(url: String): String? {
    // Null means either that no cookie exists or that the lookup failed.
    return runCatching { CookieManager.getInstance().getCookie(url) }
      .onFailure {
        if (it.isIgnorableWebError) return@onFailure
        ConnectionState.instance.logError(it)
      }
      .getOrNull()
  }

  fun setCookie2(url: String, cookie: String?) {
    return runCatching {
      // A null or blank cookie writes nothing and skips the flush.
      if (!cookie.isNullOrBlank()) {
        CookieManager.getInstance().setCookie(url, cookie)
        // Flushes after each write so the cookie reaches persistent storage.
        flushCookies()
      }
    }
      .onFailure {
        if (it.isIgnorableWebError) return@onFailure
        ConnectionState.instance.logError(it)
      }
      .getOrDefault(Unit)
  }

  fun flushCookies() {
    runCatching {
      CookieManager.getInstance().flush()
    }
      .onFailure {
        if (it.isIgnorableWebError) return@onFailure
        ConnectionState.instance.logError(it)
      }
  }

  // 웹뷰를 사용할 수 없을 때의 예외는 로그로 보내지 않음
  private val Throwable.isIgnorableWebError: Boolean
    get() = this is AndroidRuntimeException || this is ClassNotFoundException || this is UnsatisfiedLinkError

}
