package login.cookie

/**
 * Replaces only the cookies key, so any stored expiry for id is kept.
 */
internal suspend fun saveCookie(id: String, cookies: String) {
    val preference = preferences
    val editor = preference.edit()
    editor.putString("$id.cookies", com.bumptech.glide.c_2.I(cookies, id))
    editor.apply()
}
