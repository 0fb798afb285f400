/*
 * Adds the length of every write to the shared total instead of buffering the bytes, so only the
 * count is kept.
 */
package app.write.address

import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

class ByteCountingStream(val total: Ref.LongRef) : ByteArrayOutputStream() {

    override fun write(b: Int) {
        total.element += 1
    }

    override fun write(
        b: ByteArray,
        off: Int,
        len: Int,
    ) {
        total.element += len.toLong()
    }

    override fun writeBytes(b: ByteArray?) {
        // A null array counts as zero bytes.
        total.element += (b?.size ?: 0).toLong()
    }
}
