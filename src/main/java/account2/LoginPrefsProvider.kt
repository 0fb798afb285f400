/*
 * Supplies SharedPreferences as a function, so the two shared instances can be passed to lazy and
 * each file is opened only on first access.
 */
package account2

import android.content.Context
import android.content.SharedPreferences
import mail.login.MailLoginSdk

class LoginPrefsProvider(val type: Int) :
    () -> SharedPreferences {
    companion object {
        @JvmField
        val loginPrefs = LoginPrefsProvider(0)

        @JvmField
        val sdkPrefs = LoginPrefsProvider(1)
    }

    override fun invoke(): SharedPreferences {
        // Type 0 selects the legacy login file; every other value selects the SDK file.
        return when (type) {
            0 -> MailLoginSdk.context.getSharedPreferences(
                "net.daum.mf.ex.login",
                Context.MODE_PRIVATE
            )

            else -> MailLoginSdk.context.getSharedPreferences(
                "DaumLoginSdk",
                Context.MODE_PRIVATE
            )
        }
    }
}
