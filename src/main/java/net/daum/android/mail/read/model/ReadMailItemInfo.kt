/*
 * Carries the identity of one mail to read, its id plus a thread count, across a Parcel. The
 * message-based constructor derives the count, and only these two numbers are parceled.
 */
package net.daum.android.mail.read.model

import android.os.Parcel
import android.os.Parcelable
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.ThreadMessage
import app.read2.ReadMailItemInfoCreator

class ReadMailItemInfo : Parcelable {
    @JvmField
    val threadCount: Int
    @JvmField
    val messageId: Long

    @JvmField
    var message: SMessage? = null

    constructor(threadCount: Int, messageId: Long) {
        this.threadCount = threadCount
        this.messageId = messageId
    }

    // Only threads with more than one message keep their count; -1 otherwise.
    constructor(message: SMessage) : this(
        threadCount = if (message is ThreadMessage && message.totalThreadCount > 1) {
            message.totalThreadCount
        } else {
            -1
        },
        messageId = message.id
    )

    override fun describeContents(): Int = 0

    /**
     * Writes messageId before threadCount; whatever reads the parcel must take them in this same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(messageId)
        dest.writeInt(threadCount)
    }

    companion object {
        @JvmField
        val CREATOR: ReadMailItemInfoCreator = ReadMailItemInfoCreator()
    }
}
