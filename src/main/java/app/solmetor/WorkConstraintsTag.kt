package app.solmetor

import androidx.work.Logger

/**
 * Log tag shared by the constraint controller, prefixed by Logger.tagWithPrefix.
 */
object WorkConstraintsTag {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}
