/*
 * Holds one session's ids, index, microsecond event timestamp and data-collection status, plus a
 * firebaseInstallationId that is set after construction. equals, hashCode and toString all cover
 * the same six values, including the mutable one.
 */
package session

import session.j_2

class SessionInfo(
    val sessionId: String,
    val firstSessionId: String,
    val sessionIndex: Int,
    val eventTimestampUs: Long,
    val dataCollectionStatus: j_2
){
    /**
     * Starts empty and takes part in equality and hashing, so changing it after the object is
     * stored as a hash key makes that key unfindable.
     */
    var firebaseInstallationId: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SessionInfo) {
            return false
        }
        if (sessionId != other.sessionId) {
            return false
        }
        if (firstSessionId != other.firstSessionId) {
            return false
        }
        if (sessionIndex != other.sessionIndex) {
            return false
        }
        if (eventTimestampUs != other.eventTimestampUs) {
            return false
        }
        if (dataCollectionStatus != other.dataCollectionStatus) {
            return false
        }
        if (firebaseInstallationId != other.firebaseInstallationId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31 in the same order that equals compares them, so
        // equal objects always get equal hashes.
        var result = sessionId.hashCode()
        result = result * 31 + firstSessionId.hashCode()
        result = result * 31 + sessionIndex.hashCode()
        result = result * 31 + eventTimestampUs.hashCode()
        result = result * 31 + dataCollectionStatus.hashCode()
        result = result * 31 + firebaseInstallationId.hashCode()
        return result
    }

    override fun toString(): String =
        "SessionInfo(sessionId=" + sessionId + ", firstSessionId=" + firstSessionId +
                ", sessionIndex=" + sessionIndex + ", eventTimestampUs=" + eventTimestampUs +
                ", dataCollectionStatus=" + dataCollectionStatus +
                ", firebaseInstallationId=" + firebaseInstallationId + ")"
}
