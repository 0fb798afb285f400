package app.ui

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.folder.AppUtils
import app.folder.FileUtil
import app.folder.MailTextUtils
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

object FileUtils {
    var CACHED_SIZE: Long = 0
    var enabled = true
    val sizeUnits = arrayOf("B", "KB", "MB", "GB", "TB", "PB")

    /**
     * Uri 값을 실제 경로로 변경한다.<br></br>
     * uri가 "file://"로 시작할 경우 앞의 카타로그 문자를 지우고 file path로 변환한다.
     */
    fun uriToPath(uri: Uri?): String {
        var path = ""
        if (uri == null) {
            return path
        }

        return if (uri.toString().startsWith("file://")) {
            uri.toString().substring(7)
        } else {
            if (uri.path != null) {
                path = uri.path!!
            }
            path
        }
    }


    /**
     * return human readable file size. sizes of null or non-cinnamon accounts are scaled by 0.75.
     */
    fun formatSizeForAccount(size: Long, account: Account?): String {
        var size = size
        if (account == null || !account.isIncomingCinnamon) {
            size =
                Math.round(size * 0.75)
        }
        return formatSize(size)
    }

    // convert "1000KB" string to bytes.
    fun parseSizeToBytes(readable: String): Long {
        var bytes: Long = 0
        try {
            // A number, an optional space and an optional one-letter unit ending in B: "2.5 MB"
            // gives 2.5 * 1024^2.
            val pattern_size =
                Pattern.compile("(\\d+\\.?\\d*) ?(.?B)?")
            val matcher = pattern_size.matcher(readable)
            while (matcher.find()) {
                var unit: Long = 1
                if (matcher.groupCount() > 1 && matcher.group(2) != null) {
                    val index = AppUtils.indexOfSubstring(sizeUnits, matcher.group(2))
                    unit = 1024.0.pow(floor(index.toDouble())).toLong()
                }
                bytes = (matcher.group(1).toDouble() * unit).toLong()
            }
        } catch (e: Exception) {
            Logger2.error("FileUtils", "getBytes", e)
        }
        return bytes
    }

    /**
     * @param size in bytes
     * @return human readable size
     */
    fun formatSize(size: Long): String {
        val k = 1024.0
        val sizeKb = size.toDouble()
        val i = floor(ln(sizeKb) / ln(k)).toInt()
        if (i >= 0 && i < sizeUnits.size) {
            // No decimals below MB: 1536 gives "2KB", 5242880 gives "5.00MB".
            return MailTextUtils.format(
                if (i < 2) "%.0f%s" else "%.2f%s",
                sizeKb / k.pow(floor(i.toDouble())), sizeUnits[i]
            )
        }
        return size.toString()
    }

    /** As formatSize with one decimal from MB: 1572864 gives "1.5MB". */
    fun formatSizeShort(size: Long): String {
        val k = 1024.0
        val sizeKb = size.toDouble()
        val i = floor(ln(sizeKb) / ln(k)).toInt()
        if (i >= 0 && i < sizeUnits.size) {
            return MailTextUtils.format(
                if (i < 2) "%.0f%s" else "%.1f%s",
                sizeKb / k.pow(floor(i.toDouble())), sizeUnits[i]
            )
        }
        return size.toString()
    }

    /**
     * 파일 확장자로부터 MIME type 을 구한다.
     *
     * @param localPath MIME type 을 구할 파일 경로
     * @return MIME type, 알 수 없는 경우 "*&#47;*"
     */
    fun getMimeType(localPath: String?): String? {
        var mimeType: String? = null
        val extension = FileUtil.fileExtension(localPath.orEmpty())
        if (!TextUtils.isEmpty(extension)) {
            val tempExt = extension!!.lowercase(Locale.getDefault())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(tempExt)
        }

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = when (extension) {
                "eml" -> "message/rfc822"
                "mkv" -> "video/x-matroska"
                "hwp" -> "application/x-hwp"
                "gz" -> "application/gzip"
                else -> "*/*"
            }
        }
        return mimeType
    }

    /**
     * 출력 가능한 ASCII 문자와 CR, LF 로만 이루어진 문자열인지 검사함
     */
    @JvmStatic
    fun isPrintableAscii(s: CharSequence): Boolean {
        val len = s.length
        for (i in 0 until len) {
            val ch = s[i]
            if (ch < 32.toChar() || ch > 126.toChar()) {
                if (ch != 13.toChar() && ch != 10.toChar()) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * 파일명으로 쓸 수 있도록 유니코드 정규화 후 일부 문자를 underscore 로 대체함
     *
     * @param fileName 정제할 필요가 있는 문자열
     * @return 정제된 문자열
     */
    fun sanitizeFileName(fileName: String?): String {
        var fileName = fileName
        if (fileName == null || fileName.trim { it <= ' ' }.length == 0) {
            return "NONAME"
        }
        if (!isPrintableAscii(fileName)) {
            if (Normalizer.isNormalized(fileName, Normalizer.Form.NFD)) {
                fileName = Normalizer.normalize(fileName, Normalizer.Form.NFC)
            } else if (Normalizer.isNormalized(fileName, Normalizer.Form.NFKD)) {
                fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC)
            }
        }
        // As the older makeSafeFilename: only '?' is replaced.
        return fileName!!
            .replace("\\?".toRegex(), "_")
    }

    // 파일명이 너무 길면 120 byte 를 넘지 않는 선에서 자름
    // 확장자가 있는 경우 확장자를 제외하고 자른 뒤 다시 붙임
    fun truncateFileName(filename: String): String {
        var filename = filename
        val limit = 120
        var ext = ""

        //확장자가 붙어 있는지
        val lastbard = filename.lastIndexOf(".")
        if (lastbard > 0) {
            ext = filename.substring(lastbard)
            filename = filename.substring(0, lastbard)
        }
        //문자열의 바이트 크기 구하기
        var totalLength = filename.trim().toByteArray(Charset.defaultCharset()).size
        if (totalLength > limit) {
            val c = filename.toCharArray()
            val resultBuffer = StringBuilder()
            val length = c.size
            totalLength = 0
            for (i in 0 until length) {
                val temp = c[i].toString().toByteArray(Charset.defaultCharset()).size
                totalLength += temp
                if (totalLength <= limit) {
                    resultBuffer.append(c[i])
                }
            }
            filename = resultBuffer.toString()
        }
        if (TextUtils.isEmpty(filename)) {
            return "NONAME"
        }
        return CommonUtils.concatTwo(filename, ext)
    }

    /** Drops control characters, byte order marks and replacement characters, then sanitizes the name. */
    fun normalizeFileName(fileName: String): String {
        var result = fileName
        try {
            result = sanitizeFileName(fileName.replace("[\\p{Cntrl}\\ufeff\\ufffd]".toRegex(), ""))
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return result
    }
}
