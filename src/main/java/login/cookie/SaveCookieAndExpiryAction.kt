/*
 * Stores a login's cookies together with an absolute expiry time, both under keys prefixed by the
 * login id.
 */
package login.cookie

import net.daum.mf.account.AccountEncryptionUtils

internal suspend fun saveCookieAndExpiry(loginId: String, expired: Long, cookies: String) {
    val preference = PreferenceHolder.getPreferences()
    val editor = preference.edit()
    // The expiry is given in seconds and stored as epoch milliseconds. For example, expired = 3600
    // stores now + 3,600,000 as a string.
    editor.putString(
        "$loginId.expired_date",
        (System.currentTimeMillis() + expired * 1000).toString()
    )
    editor.putString("$loginId.cookies", AccountEncryptionUtils.encryptAes(cookies, loginId))
    editor.apply()
}
