/*
 * Provides stateless file helpers: stream copying, recursive delete and size, temp files under the
 * cache directory, extension lookup, gzip writing with optional encryption, text saving and media
 * scanning. blockedExtensions is a fixed list for callers to check against what fileExtension
 * returns. Most failures are logged and turned into 0, false or null, while createTempFile,
 * writeCompressedFile and zipAndCopy can let IOExceptions out. createTempFile, writeCompressedFile
 * and saveText remove an existing target before they create the file.
 */
package app.folder

import android.media.MediaScannerConnection
import app.ui.LogHelper
import android.util.Log
import mail.sync4.MailHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.DownloadFileScanner
import app.view.animation.deleteIfExists
import net.daum.android.mail.MailApplication
import unnamed.CommonUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.Locale
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream

object FileUtil {
    /**
     * Lowercase extensions without the dot, in the same form fileExtension returns.
     */
    @JvmField
    val blockedExtensions = arrayOf(
        "img", "gadget", "grp", "hta", "cer", "xbap", "rar", "ade", "adp", "asx", "bas",
        "bat", "chm", "cmd", "com", "cpl", "crt", "dll", "der", "exe", "hlp", "inf", "ins",
        "isp", "js", "jse", "lnk", "maq", "mar", "mas", "mat", "maf", "mda", "mdb",
        "mde", "mdt", "mdw", "mdz", "msc", "msi", "msp", "mst", "nws", "ops", "pcd", "pif",
        "prf", "reg", "scf", "scr", "sct", "shb", "shs", "shm", "swf", "ocx", "url",
        "vb", "vbe", "vbs", "vbx", "vxd", "wsc", "wsf", "wsh", "nsh", "sys", "jar", "ace"
    )

    @JvmStatic
    fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        // Closes the output first and then the input, even when the copy throws; data moves in
        // 1024-byte chunks.
        inputStream.use { inputStream ->
            outputStream.use { outputStream ->
                inputStream.copyTo(outputStream, 1024)
            }
        }
    }

    @JvmStatic
    fun fileSize(file: File): Long {
        // The length is read before deleteIfExists is called, and it is returned only when that
        // call returns true; otherwise the result is 0.
        val length = file.length()
        return if (!file.deleteIfExists()) 0L else length
    }

    @JvmStatic
    fun fileSizeByPath(path: String): Long {
        return fileSize(File(path))
    }

    /**
     * @return [Boolean] 目录文件删除成功为true,失败为false.
     */
    @JvmStatic
    fun deleteRecursively(file: File, includeSelf: Boolean): Boolean {
        var ret = true
        // A bottom-up walk visits children before their parent, so each directory is already
        // emptied when its own delete runs.
        val fileTreeWalk = file.walkBottomUp()
        for (child: File in fileTreeWalk) {
            // With includeSelf false, only the root itself is skipped and logged; everything under
            // it is still deleted.
            if (!includeSelf && file.absolutePath == child.absolutePath) {
                val absoluteFile = child.absolutePath
                val directory = child.isDirectory
                val length = child.length()
                Logger2.printLog(
                    Log.VERBOSE,
                    "FileUtil",
                    StringBuilder("delete(recursively) ignore itself path=[").append(absoluteFile)
                        .append("] dir=").append(directory).append(" size=").append(length).toString()
                )
                continue
            }
            // A file that no longer exists counts as deleted.
            val deleted = child.delete() || !child.exists()
            if (MailApplication.debugForceLog) {
                val concatBool = "delete(recursively) ret=" + deleted.toString()
                val str1 = concatBool + " path=["
                val absolutePath = child.absolutePath
                val concatBool2 = str1 + absolutePath
                val concatBool3 = concatBool2 + "] dir="
                val concatBool4 = concatBool3 + child.isDirectory
                Logger2.printLog(Log.VERBOSE, "FileUtil", concatBool4 + " size=" + child.length())
            }
            // One failure makes the result false, but the walk goes on deleting the rest.
            ret = ret && deleted
        }
        return ret
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createTempFile(fileName: String?): File {
        // Without a name, the base is temp_ followed by the current milliseconds.
        val base = fileName
            ?: java.lang.String.format(Locale.US, "temp_%s", System.currentTimeMillis())

        val tmpDir = File(CommonUtils.concatTwo(AppUtils.getCacheDirectory().path, "/attach_tmp"))
        if (!tmpDir.exists()) {
            tmpDir.mkdirs()
        }

        var file = File(tmpDir, base)
        // An existing file with the same name is deleted, so the caller gets a new empty file.
        if (file.exists()) {
            file.delete()
            file = File(tmpDir, base)
        }
        file.createNewFile()
        return file
    }

    @JvmStatic
    fun fileExtension(filename: String): String {
        // What follows the last dot, trimmed and lowercased. Anything over 4 characters gives "", so
        // "photo.JPG " gives "jpg", "a.backup" and "NONAME" give "".
        val extension = filename.substringAfterLast('.', "").trim().lowercase(Locale.ROOT)

        if (extension.length > 4) return ""

        return extension
    }

    @JvmStatic
    fun directorySize(file: File): Long {
        return try {

            var totalSize = 0L
            val fileTreeWalk = file.walkTopDown()
            // Only regular files add to the total; isFileFilter is MultiPredicate variant 3, which
            // returns isFile.
            for (f: File in fileTreeWalk.filter(MultiPredicate.isFileFilter as (File) -> Boolean)) {
                val length = f.length()
                if (MailApplication.debugForceLog) {
                    val totalSize2 = totalSize + length
                    Logger2.printLog(
                        Log.VERBOSE,
                        "FileUtil",
                        "size(recursively) length=" + length.toString() + " acc=" + totalSize2.toString() + " path=" + f.absolutePath
                    )
                }
                totalSize += length
            }
            totalSize
        } catch (th: Throwable) {
            if (th is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", th.localizedMessage, "extension")
                0L
            } else {
                Logger2.error("extension", "tryOrNull", th)
                0L
            }
        }
    }

    @JvmStatic
    fun renameFile(fromPath: String, toPath: String) {
        val fromFile = File(fromPath)
        val toFile = File(toPath)

        // An existing target goes through fileSize, which calls deleteIfExists on it before
        // renameTo runs.
        if (toFile.exists()) {
            fileSize(toFile)
        }
        if (fromFile.exists()) {
            // The rename result is only logged; nothing is thrown when it fails.
            val ret = fromFile.renameTo(toFile)
            Log.v("FileUtil", "[logfile shift] rename from:" + fromPath + " to " + toPath + " ret:" + ret)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeCompressedFile(baseDir: String, subPath: String, filename: String, inputStream: ByteArrayInputStream, cipher: Cipher?) {
        val dir = File(baseDir)
        if (!dir.exists()) {
            val ret = dir.mkdirs()
            if (!ret) throw IOException("mkdirs fail $baseDir")
        }

        // An empty name becomes NONAME; otherwise MIME encoded-words are decoded, and if decoding
        // throws, the raw name is kept.
        var filename = filename
        try {
            if (filename.length == 0) {
                filename = "NONAME"
            } else {
                filename = javax.mail.internet.MimeUtility.decodeText(filename)
            }
        }
        catch (e: Exception) {}
        // Keeps only the last path segment, so dir/a.txt becomes a.txt.
        filename = File(filename).name

        // subPath is joined with no separator after it, so it needs its own trailing one: base,
        // sub/ and a.txt give base/sub/a.txt.gz, or base/sub/a.txt.gz.enc when a cipher is given.
        val filePath = CommonUtils.concatTwo(baseDir + File.separatorChar + subPath + filename, ".gz")
        var filePath2 = "$filePath"
        if (cipher != null) filePath2 = filePath + ".enc"

        File(filePath2).deleteIfExists()

        val filePathExt = File(filePath2)
        filePathExt.createNewFile()

        val fileOStream = FileOutputStream(filePathExt)
        // Gzip wraps the cipher stream, so data is compressed before it is encrypted.
        val zipOStream = GZIPOutputStream(
            cipher?.let { CipherOutputStream(fileOStream, it) } ?: fileOStream
        )
        // Closing the gzip stream writes its trailer and closes the cipher and file streams
        // beneath it, and that close writes the final cipher block.
        zipOStream.use {
            inputStream.copyTo(zipOStream, 1024)
        }

        return
    }

    @JvmStatic
    fun saveText(destPath: String, s: String): File? {
        // Empty text writes nothing and returns null.
        if (s.length == 0) {
            Logger2.printLog(Log.INFO, "FileUtil", "data is empty")
            return null
        }
        var dest = File(destPath)
        if (dest.exists()) {
            dest.deleteIfExists()
            dest = File(destPath)
        }
        val ret = dest.createNewFile()
        if (!ret) {
            Logger2.printLog(Log.WARN, "FileUtil", "fail to create file " + destPath + " " + dest.absolutePath)
            return null
        }

        // PrintStream encodes the text with the platform default charset.
        val os = PrintStream(FileOutputStream(dest))
        os.use {
            os.print(s)
        }
        val str1 = "saveFile " + "$destPath "
        val absolutePath = dest.absolutePath
        val d = str1 + "$absolutePath data={"
        val concTwo2 = d + "$s}"
        // The whole text goes into the debug log.
        Logger2.printLog(Log.DEBUG, "FileUtil", concTwo2)
        return dest
    }

    @JvmStatic
    fun scanMediaFile(fileFullPath: String) {
        // Runs only below Android Q; on Q and later this method scans nothing.
        if (!MailHelper.isQOrLater) {
            val msc = DownloadFileScanner(fileFullPath)
            val scanner: MediaScannerConnection = MediaScannerConnection(
                MailApplication.getInstance(),
                msc
            )
            // The client gets the connection before connect(), and connection callbacks can only
            // arrive after connect().
            msc.connection = scanner
            scanner.connect()
        }
    }

    @JvmStatic
    fun zipAndCopy(srcPath: String, destPath: String) {
        val source = File(srcPath)
        if (source.exists()) {
            val inputStream = FileInputStream(source)
            // If opening the gzip output fails, the input opened above is closed before the error
            // is rethrown.
            val outputStream = try {
                GZIPOutputStream(FileOutputStream(destPath))
            } catch (e: Exception) {
                inputStream.close()
                throw e
            }

            // copyStream closes both streams, which finishes the gzip data at destPath.
            copyStream(inputStream, outputStream)
            Logger2.printLog(Log.VERBOSE, "FileUtil", StringBuilder("zipAndCopy ").append(srcPath).append(" => ").append(destPath).toString())
        }
        else {
            // A missing source is only logged; no exception is thrown.
            Logger2.printLog(Log.WARN, "FileUtil", "zipAndCopy error source not exist " + srcPath)
        }
    }
}
