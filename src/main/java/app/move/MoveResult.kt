/*
 * Collects moved messages and their move records in two mutable lists that Java callers reach
 * directly as fields; equality, hashing and the text form all come from both lists' contents.
 */
package app.move

import net.daum.android.mail.legacy.model.SMessage

class MoveResult {
    @JvmField
    val movedList: MutableList<SMessage?> = ArrayList()
    @JvmField
    val moveInfoList: MutableList<MoveInfo?> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MoveResult) {
            return false
        }
        return movedList == other.movedList && moveInfoList == other.moveInfoList
    }

    override fun hashCode(): Int {
        // Both inputs are content hashes of the lists, so results that are equal under equals also
        // hash alike.
        return movedList.hashCode() * 31 + moveInfoList.hashCode()
    }

    override fun toString(): String {
        return "MoveResult(movedList=$movedList, moveInfoList=$moveInfoList)"
    }
}
