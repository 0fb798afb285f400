package app.solmetor

import androidx.work.Logger as WorkLogger

/**
 * Log tag shared by the constraint controller, prefixed by WorkLogger.tagWithPrefix.
 */
object WorkConstraintsTag {
    @JvmField
    val TAG: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")
}
