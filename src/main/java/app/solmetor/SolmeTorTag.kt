package app.solmetor

import app.mail.util.WorkLogger

/**
 * Log tag shared by the constraint controller, prefixed by WorkLogger.tagWithPrefix.
 */
object SolmeTorTag {
    @JvmField
    val TAG: String = WorkLogger.tagWithPrefix("SolmeTorTracker")
}
