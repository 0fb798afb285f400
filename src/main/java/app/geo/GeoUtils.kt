/*
 * Decides whether a list of FolderFilterModel items passes a threshold by walking adjacent pairs,
 * building an Offset per pair from d_2.f applied to the absolute x and y gaps between their
 * positions, then summing those Offsets. The list passes when the summed y is below the summed x.
 * A second helper reports whether an item's flags hold either of two PasswordToggleController
 * keys.
 */
package app.geo

import com.bumptech.glide.d_2
import t1.FolderFilterModel
import t1.PasswordToggleController
import app.notify2.MailRepository
import z0.Offset
import kotlin.math.abs

internal fun isWithinThreshold(flagItems: ArrayList<FolderFilterModel>): Boolean {

    // Zero or one item has no pairs to compare, so it passes outright.
    if (flagItems.size < 2) {
        return true
    }

    val diffList: List<Offset> = if (flagItems.size == 0 || flagItems.size == 1) {
        emptyList()
    } else {
        val resultList = ArrayList<Offset>()
        var prev: FolderFilterModel = flagItems[0]

        // One step per adjacent pair: with 4 items, i runs 0..2 and compares (0,1), (1,2), (2,3).
        for (i in 0..flagItems.lastIndex - 1) {
            val curr: FolderFilterModel = flagItems[i + 1]
            val prevPos = prev.position().packedValue
            val currPos = curr.position().packedValue
            val dx = abs(Offset.unpackX(prevPos) - Offset.unpackX(currPos))
            val dy = abs(Offset.unpackY(prevPos) - Offset.unpackY(currPos))
            val distance = d_2.f(dx, dy)
            resultList.add(Offset(distance))
            prev = curr
        }
        resultList
    }

    // diffList cannot be empty here because two or more items give at least one pair; one pair is
    // used as is, more are folded left with Offset.plus.
    val totalPacked: Long = when {
        diffList.size == 1 -> diffList.first().packedValue

        diffList.isEmpty() -> throw UnsupportedOperationException("Empty collection can't be reduced.")

        else -> {
            var acc = diffList.first()
            val last = diffList.lastIndex
            if (1 <= last) {
                var i = 1
                while (true) {
                    val next = diffList[i]
                    acc = Offset(Offset.plus(acc.packedValue, next.packedValue))
                    if (i == last) break
                    i++
                }
            }
            acc.packedValue
        }
    }

    val totalX = Offset.unpackX(totalPacked)
    val totalY = Offset.unpackY(totalPacked)

    // Strict comparison, so equal totals give false.
    val withinThreshold = totalY < totalX
    return withinThreshold
}

internal fun FolderFilterModel.containsFlaggedItem(): Boolean {
    return MailRepository.findByKind(flags(), PasswordToggleController.primaryFlagKey) != null ||
        MailRepository.findByKind(flags(), PasswordToggleController.secondaryFlagKey) != null
}
