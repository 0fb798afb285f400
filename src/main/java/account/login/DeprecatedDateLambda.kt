/*
 * A no-argument function that reads a timestamp string from the app info and parses it with a
 * fourteen-digit pattern: year, month, day, hour, minute and second. Parse errors, a missing entry
 * and any other Throwable all end in the catch block. A single shared instance is kept in the
 * companion.
 */
package account.login

import app.ui.LogHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import java.text.SimpleDateFormat
import java.util.Locale
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo

// Parses the deprecation date from the app info, or yields null if that fails
class DeprecatedDateLambda : () -> Any? {
    override fun invoke(): Any? {
        // SimpleDateFormat is lenient by default and parses from the start of the string, so
        // trailing characters do not by themselves cause a failure.
        return try {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(AppInfo.appInfo.deprecateDaumAccountInfo.daumDeprecatedDate)
        } catch (e: Throwable) {
            // NotModifiedException gets a short prefixed log line with its message. Every other
            // failure is logged as an error with the exception.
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
        val instance = DeprecatedDateLambda()
    }

}
