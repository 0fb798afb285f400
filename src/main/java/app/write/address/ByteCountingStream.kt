package app.write.address

import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

/**
 * Counts bytes instead of storing them, so the inherited buffer stays empty. A null array counts
 * as zero.
 */
class ByteCountingStream(val count: Ref.LongRef) : ByteArrayOutputStream() {

    override fun write(b: Int) {
        count.element += 1
    }

    override fun write(
        b: ByteArray,
        off: Int,
        len: Int,
    ) {
        count.element += len.toLong()
    }

    override fun writeBytes(b: ByteArray?) {
        count.element += (b?.size ?: 0).toLong()
    }
}
