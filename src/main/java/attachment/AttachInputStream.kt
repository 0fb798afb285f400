/*
 * Forwards each overridden read, skip, mark, reset and availability call to an inner stream that
 * is assigned after construction. Closing logs the calling method's name, then closes the inner
 * stream.
 */
package attachment

import app.ui.Logger2
import java.io.IOException
import java.io.InputStream

/**
 * 파일 첨부를 위한 InputStreamWrapper
 */
class AttachInputStream : InputStream() {
    /**
     * Must be assigned before any other call; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stream: InputStream

    @Throws(IOException::class)
    override fun read(b: ByteArray): Int {
        return stream.read(b)
    }

    @Throws(IOException::class)
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        return stream.read(b, off, len)
    }

    @Throws(IOException::class)
    override fun read(): Int {
        return stream.read()
    }

    @Throws(IOException::class)
    override fun available(): Int {
        return stream.available()
    }

    @Throws(IOException::class)
    override fun close() {
        // Stack frame 1 is the method that called close; getOrNull logs null instead of throwing
        // when the trace is shorter.
        Logger2.info("AttachWrapperInputStream", "stream closed ${Throwable().stackTrace.getOrNull(1)?.methodName}")
        stream.close()
    }

    @Synchronized
    override fun mark(readlimit: Int) {
        stream.mark(readlimit)
    }

    override fun markSupported(): Boolean {
        return stream.markSupported()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun reset() {
        stream.reset()
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        return stream.skip(n)
    }
}
