package notification2

import android.content.Context

/**
 * Foreground notification of the auto-login worker; shown like the other alive notifications.
 */
class AutoLoginNotification(context: Context) : AliveNotification(context)
