/*
 * Rebuilds a ReadMailItemInfo from a parcel for the Parcelable machinery.
 */
package app.read2

import android.os.Parcel
import android.os.Parcelable
import net.daum.android.mail.read.model.ReadMailItemInfo

/**
 * Reads what ReadMailItemInfo.writeToParcel writes: messageId (long), then threadCount (int).
 */
class ReadMailItemInfoCreator : Parcelable.Creator<ReadMailItemInfo> {
    override fun createFromParcel(parcel: Parcel): ReadMailItemInfo {
        val messageId = parcel.readLong()
        val threadCount = parcel.readInt()
        // The constructor takes threadCount first, the reverse of the read order, so swapping
        // these arguments would mix the two values.
        return ReadMailItemInfo(threadCount, messageId)
    }

    override fun newArray(size: Int): Array<ReadMailItemInfo?> = arrayOfNulls(size)
}
