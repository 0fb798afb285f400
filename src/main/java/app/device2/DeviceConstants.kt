package app.device2

import android.os.Build

/**
 * The device's description, made once when the class loads. MailApplication touches it early in onCreate, so a
 * failure while loading it is only logged there.
 */
object DeviceConstants {
    val value: String = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT})"
}
