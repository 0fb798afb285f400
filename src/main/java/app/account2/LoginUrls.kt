/*
 * Classifies URLs met during web sign-in: login, logout, login form, integration, portal and plain
 * web pages. Most checks parse the URL, require an http or https scheme, match the host against
 * one AccountSelector kind across every ServerEnvironment, and then compare the leading path
 * segments. Every public check returns false for null or blank input.
 */
package app.account2

import android.net.Uri
import unnamed.CommonUtils
import app.login.ServerEnvironment
import app.login.ServerHosts2
import mail.login.MailLoginSdk

object LoginUrls {
    @JvmField
    val httpSchemeRegex = Regex("^https?", RegexOption.IGNORE_CASE)
    /**
     * Built once, when the object first loads, from the csHost value at that time.
     */
    val FAQ_URL = CommonUtils.concatThree("https://", MailLoginSdk.host.csHost, "/m/faq/site/297")

    /////////////////////////////////////////////////////////////////////
    // Methods

    @JvmStatic
    fun isLoginUrl(url: String?): Boolean {
        // Accepts a first path segment of login on either the unified accounts host (kind 4) or
        // the unified auth host (kind 7); any later segments are not checked.
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.loginHostSelector) && it.hasPathSegments(listOf("login")) }) return true
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.domainSelector) && it.hasPathSegments(listOf("login")) }) return true
        return false
    }

    @JvmStatic
    fun isLogoutUrl(url: String?): Boolean {
        // Kind 2 is the login host, so this matches paths there that start with
        // accounts/logout.do.
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.accountsPathSelector) && it.hasPathSegments(listOf("accounts", "logout.do")) }) return true
        // On the unified accounts host, both the two-segment logout path and a bare first segment
        // of logout count.
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.logoutHostSelector) && (it.hasPathSegments(listOf("kakao_accounts", "logout")) || it.hasPathSegments(listOf("logout"))) }) return true
        return false
    }

    /**
     * Whether the url is the portal's login form (the login host's accounts/loginform.do, in any
     * server environment); its "url" parameter is the page to go to after the sign-in.
     */
    @JvmStatic
    fun isLoginFormUrl(url: String?): Boolean {
        return !url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.idSelector) && it.hasPathSegments(listOf("accounts", "loginform.do")) }
    }

    @JvmStatic
    fun isIntegrationUrl(url: String?): Boolean {
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.labelSelector) && it.hasPathSegments(listOf("integration", "start")) }) return true
        // This is the same host and path that AccountLauncher.openIntegrationLogin opens; the
        // other form is accounts/integration/start on the accounts host (kind 0).
        if (!url.isNullOrBlank() && Uri.parse(url).let { it.matchesHost(AccountSelector.webloginHostSelector) && it.hasPathSegments(listOf("weblogin", "unify_campaign")) }) return true
        return false
    }

    /**
     * Joins this kind's host for every environment into an alternation with escaped dots (hosts
     * a.x and b.x give a\.x|b\.x), and the whole host must match it. A missing scheme or host, or
     * a scheme other than http or https, gives false.
     */
    fun Uri.matchesHost(selector: AccountSelector): Boolean {
        return scheme?.matches(httpSchemeRegex) == true && host?.run {
            ServerEnvironment.values().map { env -> selector(ServerHosts2(env)) as String }.joinToString("|") { AccountSelector.dotEscaper(it) as String }
        }?.toRegex()?.matches(host!!) == true
    }

    fun Uri.hasPathSegments(segments: List<String>): Boolean {
        // Only a prefix is checked, ignoring case. For example, accounts/logout.do/x still matches
        // [accounts, logout.do]. A path shorter than the list fails, because getOrNull gives null,
        // which equals no segment.
        return pathSegments.let { pathSegments -> segments.foldIndexed(true) { index, result, s -> result && pathSegments.getOrNull(index).equals(s, true) } }
    }

    /**
     * Whether the url is a web (http or https) address; null, blank and other schemes are not.
     */
    fun isHttpUrl(url: String?): Boolean {
        return !url.isNullOrBlank() && Uri.parse(url).scheme?.matches(httpSchemeRegex) == true
    }

    @JvmStatic
    fun isPortalUrl(url: String?): Boolean {
        return !url.isNullOrBlank() && (Uri.parse(url).host ?: "").matches(Regex("(?:(?:(?:alpha|sandbox|cbt)-)?m\\.|www\\.)?daum.net"))
    }
}
