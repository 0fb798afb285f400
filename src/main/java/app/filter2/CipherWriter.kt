/*
 * Writes one string row, UTF-8 encoded, through FileUtil.writeCompressedFile under the account,
 * folder and kind "message" with the given cipher, then flags completion.
 */
package app.filter2

import app.folder.FileUtil
import app.folder.ThrowingAction
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import kotlin.text.Charsets

class CipherWriter(
    val row: String,
    val accountId: String,
    val folderId: String,
    val cipher: Cipher?,
    val markDone: AtomicBoolean
) : ThrowingAction {
    val kind: String = "message"

    @Throws(IOException::class)
    override fun run() {
        val byteStream = ByteArrayInputStream(row.toByteArray(Charsets.UTF_8))
        byteStream.use { inputStream ->
            FileUtil.writeCompressedFile(accountId, folderId, kind, inputStream, cipher)
                // Set only after the write returns; if it throws, markDone stays as it was.
                markDone.set(true)
        }
    }
}
