/*
 * Reads the account left in the older login preference file, then empties that file.
 * loadLegacyAccount builds a CinnamonApi only when a last-login id is stored and the stored login
 * type is 4 or 5. AccountStorage's startup migration saves that result as JSON. Once an id is
 * found, the file is cleared whatever the type, so a later call returns null.
 */
package account2

import android.content.SharedPreferences
import androidx.core.content.edit

object LegacyAccountStore {
    private val preferences by lazy(LoginPrefsProvider.loginPrefs)

    val sharedPreferences: SharedPreferences
        get() = preferences

    /**
     * 기존의 계정이 있다면 마이그레이션을 진행함.
     */
    fun loadLegacyAccount(): CinnamonApi? {
        val lastLoginDaumId = sharedPreferences.getString(
            "net.daum.mf.ex.login.lastLoginDaumId", null
        )

        var legacyAccount: CinnamonApi? = null
        // 존재 하면
        if (!lastLoginDaumId.isNullOrBlank()) {
            val lastLoginType = sharedPreferences.getInt(
                "net.daum.mf.ex.login.lastLoginType", 0
            )

            // 로그인 타입 4, 5만 마이그레이션
            if (sharedPreferences.getInt("net.daum.mf.ex.login.lastLoginType", 0) in 4..5) {
                val userId = sharedPreferences.getString(
                    "net.daum.mf.ex.login.lastLoginUserId", null
                )
                val associatedDaumId = sharedPreferences.getString(
                    "net.daum.mf.ex.login.lastLoginAssociatedDaumId", null
                )

                val accountId = sharedPreferences.getString(
                    "net.daum.mf.login.accountId", null
                )

                val kakaoEmail = sharedPreferences.getString(
                    "net.daum.mf.login.lastLoginKakaoEmailId", null
                )

                // Only the string "true", in any letter case, gives true; a missing value gives
                // false.
                val useKakaoTalk = runCatching {
                    sharedPreferences.getString("net.daum.mf.login.useKakaoTalk", null)
                        ?.toBoolean() == true
                }.getOrDefault(false)

                val termOfLoginValidity: Long = sharedPreferences.getLong(
                    "net.daum.mf.login.termOfLoginValidity", 0L
                )

                legacyAccount = CinnamonApi(
                    daumId = lastLoginDaumId,
                    userId = userId,
                    associatedDaumId = associatedDaumId,
                    kakaoEmailId = kakaoEmail,
                    accountId = accountId,
                    termOfLoginValidity = termOfLoginValidity,
                    isSimple = lastLoginType == 5,
                    useKakaoTalk = useKakaoTalk
                )
            }

            // clear legacy
            sharedPreferences.edit {
                // This also runs for skipped types, so their data is dropped without being
                // migrated.
                clear()
            }
        }
        return legacyAccount
    }
}
