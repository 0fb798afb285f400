package filecache

import java.io.File

/**
 * Keeps a downloaded text (such as the IMAP provider profile) as a file.
 */
object FileCacheWriter {

    /**
     * Writes content to the file at path as UTF-8, replacing what it held, and returns the file.
     */
    @JvmStatic
    fun save(path: String, content: String): File = File(path).also { it.writeText(content, Charsets.UTF_8) }
}
