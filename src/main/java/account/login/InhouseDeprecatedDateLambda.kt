/*
 * Parses the in-house migration timestamp from the app info with the same fourteen-digit pattern,
 * from year down to second, as DeprecatedDateLambda. Any Throwable on the way, a missing entry
 * included, is logged and replaced by null. One shared instance lives in the companion.
 */
package account.login

import app.ui.LogHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import java.text.SimpleDateFormat
import java.util.Locale
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo

// Parses the in-house deprecation date from the app info, or yields null if that fails
class InhouseDeprecatedDateLambda : () -> Any? {

    override fun invoke(): Any? {
        return try {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(AppInfo.appInfo.inhouseMigrationInfo.inhouseDaumDeprecatedDate)
        } catch (e: Throwable) {
            // NotModifiedException is logged briefly with its message under a prefix. Other
            // failures are logged as errors together with the exception.
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
    }

    companion object {
        @JvmField
        val instance = InhouseDeprecatedDateLambda()
    }
}
