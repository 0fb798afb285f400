/*
 * Decides when a URL should leave the WebView for an external browser, launches it, and owns the
 * SDK's preference file. Cleartext checks combine the URL scheme, the target SDK and
 * NetworkSecurityPolicy, and load errors that look like blocked HTTP are sent to any browser. A
 * query parameter rwb=1 opens the single matching browser at most once per 24 hours, with the time
 * stored in preferences. getPreferences migrates ad-info keys from the default preferences into a
 * private file once per process.
 */
package com.kakao.adfit.web

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.preference.PreferenceManager
import android.security.NetworkSecurityPolicy
import com.kakao.adfit.report.ConnectionState
import java.util.UUID
import kotlin.jvm.JvmStatic

internal object ExternalUrlLauncher {

  var cleartextOverride: Boolean? = null

  var rwbOverride: Boolean? = null

  /**
   * Held only in memory, so the migration check runs again in each new process.
   */
  private var prefsMigrated: Boolean = false

  /**
   * Any parse failure becomes null, which the public wrappers turn into false.
   */
  private fun parseUri(url: String): Uri? = try {
    Uri.parse(url)
  } catch (e: Exception) {
    null
  }

  /**
   * URL을 열 수 있는 외부 브라우저가 있으면 연다.
   *
   * @param url 접근하려는 URL
   * @return 브라우저를 열었는지 여부
   */
  private fun launchAnyBrowser(context: Context, url: Uri): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setData(url)

    try {
      // Querying first avoids startActivity without a handler; any exception, including one from
      // startActivity, is swallowed and reported as false.
      if (context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()) {
        // NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        AdLogger.log("Start External Browser")
        context.startActivity(intent)
        return true
      }
    } catch (ignored: Throwable) {
    }

    return false
  }

  /**
   * URL을 처리할 수 있는 브라우저 앱이 하나뿐인 경우에만 intent 전달하는 함수.
   * rwb 교환에 사용
   *
   * @param url 접근하려는 URL
   * @return 브라우저를 열었는지 여부
   */
  private fun launchDefaultBrowser(context: Context, url: Uri): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setData(url)

    try {
      val infos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
      // Exactly one handler is required; with none or several, nothing is launched.
      if (infos.size != 1) return false

      val ref = infos.first()
      val pkg = ref.activityInfo.packageName
      intent.setPackage(pkg)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      AdLogger.log("Start Default Browser: $pkg")
      context.startActivity(intent)
      return true
    } catch (ignored: Throwable) {
    }

    return false
  }

  /**
   * 저장된 SDK ID를 반환, 없으면 새로 만들어 저장
   */
  fun getSdkId(context: Context): String {
    val preferences = getPreferences(context)
    val sdkid = preferences.getString("adfit-sdkid", null)
    return when {
      // A blank stored value counts as missing; the new UUID is saved asynchronously and returned
      // at once.
      sdkid.isNullOrBlank() -> UUID.randomUUID()
        .also {
          preferences.edit()
            .putString("adfit-sdkid", it.toString())
            .apply()
        }
        .toString()

      else                  -> sdkid
    }
  }

  /**
   * Defaults to 0, so the first rwb check always passes the 24-hour gate.
   */
  fun getRwbTimestamp(context: Context): Long = getPreferences(context).getLong("adfit-rwbdt", 0)

  @JvmStatic
  fun getPreferences(context: Context): SharedPreferences {
    val preferences = context.getSharedPreferences("com.kakao.adfit.preference", Context.MODE_PRIVATE)

    // default pref로부터 migrate 되어야 함.
    if (!prefsMigrated) {
      // Migrates only when the private file lacks either key and the default file has both.
      if (!hasAdInfo(preferences)) {
        val defPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (hasAdInfo(defPrefs)) {
          preferences.edit()
            .putString("adfit_adid", defPrefs.getString("adfit_adid", ""))
            .putBoolean("adfit_limited", defPrefs.getBoolean("adfit_limited", true))
            .putLong("adfit_cached_time", defPrefs.getLong("adfit_cached_time", 0))
            .apply {
              // Optional keys are copied only when present, so absent ones do not get empty
              // defaults.
              if (defPrefs.contains("adfit-sdkid")) putString("adfit-sdkid", defPrefs.getString("adfit-sdkid", ""))
            }
            .apply {
              if (defPrefs.contains("adfit-rwbdt")) putLong("adfit-rwbdt", defPrefs.getLong("adfit-rwbdt", 0))
            }
            .apply()
        }
      }
      // Set even when nothing was migrated, so the default file is not checked again in this
      // process.
      prefsMigrated = true
    }

    return preferences
  }

  /**
   * 광고 도메인에 저장된 쿠키 값 읽기
   */
  fun getSdkBaseUrl(): String = CookieHelper.getCookie2("https://display.ad.example/") ?: ""

  private fun hasAdInfo(prefs: SharedPreferences): Boolean =
    prefs.contains("adfit_adid") && prefs.contains("adfit_limited")

  fun isNonWebScheme(url: String): Boolean {
    // 파라미터에 문자열로 주어진 url 을 파싱
    val uri = parseUri(url)

// scheme 부분의 모든 white space 를 제거
    val scheme = uri?.scheme?.replace("\\s+".toRegex(), "")?.lowercase()

// scheme 값중 javascript, data, file 은 web 이 아닌 것으로 간주
    return when {
      scheme == null                    -> true
      scheme.isEmpty()                  -> true
      scheme.startsWith("javascript")   -> true
      scheme.startsWith("data")         -> true
      scheme.startsWith("file")         -> true
      else                              -> false
    }
  }

  fun openUrl(context: Context, url: Uri): Boolean {
    // Returns false for https and for http that the policy allows, so only blocked cleartext opens
    // a browser.
    val isHttp = shouldOpenInBrowser(context, url)
    return when {
      isHttp -> launchAnyBrowser(context, url)
      else   -> false
    }
  }

  fun openUrlString(context: Context, url: String): Boolean = parseUri(url)?.let { openUrl(context, it) } ?: false

  fun openInAnyBrowser(context: Context, url: String): Boolean = parseUri(url)?.let { launchAnyBrowser(context, it) }
                                                                 ?: false

  /**
   * targetSdkVersion 26 이상에서 `http` 링크에 cleartext 허용 설정이 없으면 웹뷰에서 로드되지 않으므로
   * 외부 브라우저로 열어야 하는지 판단
   *
   * @param context
   * @param url 접근하려는 URL
   * @return 브라우저로 열어야 하는지 여부
   */
  fun shouldOpenInBrowser(context: Context, url: Uri): Boolean {
    val isHttp = url.scheme?.lowercase() == "http"

    // Example: an http URL with target 28 and cleartext disallowed for its host gives true; with
    // target 25 it gives false.
    return isHttp && context.applicationInfo.targetSdkVersion >= 26 && !isCleartextAllowed(url)
  }

  private fun isCleartextAllowed(url: Uri): Boolean {
    val policy = NetworkSecurityPolicy.getInstance()
    // A URL without a host is treated as allowed.
    return url.host?.let(policy::isCleartextTrafficPermitted) ?: true
  }

  private fun isCleartextError(code: Int, description: String?): Boolean {
    // Only code -1 qualifies; the regex dot matches any character, so
    // "net::ERR_CLEARTEXT_NOT_PERMITTED" matches case-insensitively.
    return code == -1 && when (description) {
      "ERR_CLEARTEXT_NOT_PERMITTED" -> true
      null                          -> false
      else                          -> "cleartext.not.permitted".toRegex(RegexOption.IGNORE_CASE)
        .find(description) != null
    }
  }

  fun isCleartextLoadError(code: Int, description: String?, url: Uri): Boolean {
    val isHttp = url.scheme?.lowercase() == "http"

    // True for http when either the error text reports blocked cleartext or the policy forbids the
    // host.
    return isHttp && (isCleartextError(code, description) || !isCleartextAllowed(url))
  }

  fun handleLoadError(context: Context, code: Int, description: String?, url: String): Boolean =
    parseUri(url)?.let { handleLoadErrorUri(context, code, description, it) } ?: false

  fun handleLoadErrorUri(context: Context, code: Int, description: String?, url: Uri): Boolean =
    when {
      isCleartextLoadError(code, description, url) -> launchAnyBrowser(context, url)
      else                                         -> false
    }

  /**
   * 24시간에 1회
   *
   * URL 파라미터 rwb 값이 1일 경우 기본 브라우저로 연다.
   */
  fun handleRwbRedirect(context: Context, url: String): Boolean {
    return runCatching {
      val timestamp = getRwbTimestamp(context)
      // Non-local return: within 24 hours, for example 10 hours after the last use, it exits with
      // false before parsing the URL.
      if (System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000) return false

      val uri = Uri.parse(url)
      if (uri.getQueryParameter("rwb") == "1") {
        // The timestamp is stored before launching, so a failed launch still uses up that day's
        // allowance.
        getPreferences(context).edit()
          .putLong("adfit-rwbdt", System.currentTimeMillis())
          .apply()

        // Returns from handleRwbRedirect itself; parse or preference errors are logged and yield
        // false.
        return launchDefaultBrowser(context, uri)
      } else {

        false
      }
    }
      .onFailure { e ->
        ConnectionState.instance.logError(e)
      }
      .getOrElse { false }
  }

}
