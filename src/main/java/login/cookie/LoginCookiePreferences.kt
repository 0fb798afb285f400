/*
 * On each call, returns the private shared-preferences store named for login cookies, opened from
 * the login SDK's context.
 */
package login.cookie

import android.content.Context
import android.content.SharedPreferences
import mail.login.MailLoginSdk

internal object LoginCookiePreferences : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return MailLoginSdk.context
            .getSharedPreferences("net.daum.mf.login.cookie", Context.MODE_PRIVATE)
    }
}
