/*
 * Stores a cookie string under the key "<id>.cookies", encrypted by encryptAes with the id passed
 * along. The write is applied asynchronously.
 */
package login.cookie

import net.daum.mf.account.AccountEncryptionUtils

internal suspend fun saveCookie(id: String, cookies: String) {
    val preference = PreferenceHolder.getPreferences()
    val editor = preference.edit()
    editor.putString("$id.cookies", AccountEncryptionUtils.encryptAes(cookies, id))
    editor.apply()
}
