/*
 * Loads a message's stored body text, finds the file on disk, decodes it, and wraps body HTML in a
 * page for display. getBody is the entry point. It calls getFilePaths and findFile to locate the
 * file, then decryptBody, which calls openBodyStream once per KeyType. A missing or unreadable
 * file triggers one blocking download through DownloadMessageCommand on MailThreadPool, after
 * which getBody calls itself with retry set to true. buildHtml is separate and takes the body text
 * the caller got from getBody.
 */
package app.filter2

import app.notify2.MailNotifier
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.command.DownloadMessageCommand
import app.dao.MessageDao
import app.device.CipherManager
import app.device.KeyType
import app.executor.MailThreadPool
import mail.widget.ActionDispatchHolder
import app.settings.ThemeResolver
import app.ui.Logger2
import app.ui.MessageUtils.getInternalMailDataDir
import app.ui.model.NotModifiedException
import app.view.animation.nullIfBlank
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.exception.SizeException
import net.daum.android.mail.legacy.model.SMessage

/**
 * The retry flag allows at most one download per top-level call: the recursive call passes true,
 * so a second failure throws instead of downloading again.
 */
internal fun getBody(ctx: Context, message: SMessage, retry: Boolean): String {
    val displaySubject = message.getDisplaySubject()
    Logger2.printLog(Log.INFO, "MailBodyData", "[mailBody] ${Logger2.maskString(displaySubject)}  mailid=${message.mailId} getBody retry=$retry")
    val findFile = findFile(getFilePaths(ctx, message))
    // Neither candidate path exists with any suffix, so the body has to be fetched from the
    // server.
    if (findFile == null) {
        if (!retry) {
            val download = Single.create(DownloadMessageCommand(3, ctx, message)).map { it as Boolean }
            val download2 = download.subscribeOn(Schedulers.from(MailThreadPool.pool))
            if (download2.blockingGet()) {
                return getBody(ctx, message, true)
            }
        }
        // After a failed or skipped download, the stored row decides the error: a message marked
        // too large gives SizeException(507), while a missing row or a normal-size mail gives
        // DefaultStatusException.
        val messageById = MessageDao.instance.getMessageById(ctx, message.id)
        val translate1 = if (messageById == null || !messageById.isTooLargeMail) null else SizeException(507)
        val exception = if (translate1 != null) translate1 else DefaultStatusException("no message")

        throw exception
    }
    var bodyStream: String? = null
    val buffer = 2
    var tryException: Throwable? = null
    var retryMax = buffer
    // This outer catch also receives the exceptions thrown after the loop ends, so a file that is
    // present but unreadable also gets one re-download when retry is false.
    val body = try {
        // Up to two attempts to read the body file, pausing briefly after a failed one
        while (retryMax > 0 && bodyStream == null) {
            if ((retryMax - 1) < 1) {
                Logger2.error("extension", "tryAgainOrNull retry ${retryMax - 1} exception:" + tryException?.localizedMessage)
            }
            try {
                bodyStream = decryptBody(findFile)
                tryException = null
            } catch (th: Throwable) {
                Logger2.error("extension", "tryException=", th)
                tryException = th
            }
            if (bodyStream == null) {
                Thread.sleep(100)
            }
            retryMax--
        }
        // After the second failed attempt, the last read error is rethrown so the outer catch can
        // log it and decide whether to download again.
        if (tryException != null) {
            throw tryException
        }
        if (bodyStream == null) {
            throw DefaultStatusException("fail to decrypt")
        }
        Logger2.printLog(Log.INFO, "MailBodyData", "[mailBody] ${Logger2.maskString(message.getDisplaySubject())} getBody from file len:" + bodyStream?.length)
        bodyStream ?: ""
    } catch (th: Throwable) {
        Logger2.error("MailBodyData", "[mailBody] ${Logger2.maskString(message.getDisplaySubject())} fail to decrypt t=" + th.localizedMessage, th)
        if (!retry) {
            val download = Single.create(DownloadMessageCommand(3, ctx, message)).map { it as Boolean }
            val download2 = download.subscribeOn(Schedulers.from(MailThreadPool.pool))
            if (download2.blockingGet()) {
                return getBody(ctx, message, true)
            }
        }
        throw th
    }

    // The limit is 5,242,880 characters, which is 5 × 1024 × 1024, and it applies before trimming.
    // A body of that length or longer fails with its own length as the size.
    if (body.length >= 5242880) {
        throw SizeException(body.length)
    }
    // Strip invisible (identifier-ignorable) characters at both ends
    var formattedBody = try {
        body.trim { Character.isIdentifierIgnorable(it) }.nullIfBlank()
    } catch (th: Throwable) {
        if (th is NotModifiedException) {
            Logger2.error("extension", "tryOrNull " + th.localizedMessage)
        } else {
            Logger2.error("extension", "tryOrNull", th)
        }
        null
    }
    // This runs only in forced-debug builds. It shows a warning message on screen when trimming
    // changed the text, and it needs an Activity context to attach to.
    if (MailApplication.debugForceLog && body != formattedBody) {
        ActionDispatchHolder.dispatcher.showMessage(
                ctx as? Activity, "문자열이 일부 trim 되었습니다. 화면에서 제대로 보이는지 확인이 필요합니다.", null, MailNotifier.TYPE_WARN, -1, null)
    }
    // If trimming fails or yields null, the untrimmed body is returned instead, so the caller
    // always gets a non-null string.
    if (formattedBody == null) {
        formattedBody = body
    }
    return formattedBody
}

/**
 * The two paths differ only in their prefix (downloadFilePrefix versus
 * downloadFilePrefixWithRowId). Both lack a suffix, which findFile adds.
 */
internal fun getFilePaths(ctx: Context, message: SMessage): Array<String> {
    return arrayOf(getInternalMailDataDir(ctx, message.accountId) + File.separator + message.downloadFilePrefix + "message",
            getInternalMailDataDir(ctx, message.accountId) + File.separator + message.downloadFilePrefixWithRowId + "message")
}
/**
 * Candidates are tried path by path, and for each path in the SUFFIXES order, and the first
 * existing file wins. For example, if both "Xmessage.gz" and "Xmessage" exist, the ".gz" file is
 * returned. The result is null when nothing exists.
 */
internal fun findFile(args: Array<String>): File? {
    return args.flatMap { fname ->
        MailBodyTask.SUFFIXES.indices.map {
            "${fname}${MailBodyTask.SUFFIXES[it]}"
        }.filter { File(it).exists() }.map { File(it) }
    }.firstOrNull()
}

/**
 * Streams are layered from the outside in: decryption applies to ".enc", then gunzip applies when
 * the name without ".enc" ends in ".gz". For example, "a.gz.enc" is first decrypted, then
 * decompressed. If no key spec exists, the raw bytes are passed on. On any setup error, the
 * underlying file stream is closed before the exception is rethrown, and the caller owns the
 * returned stream.
 */
fun openBodyStream(file: File, keyType: KeyType): InputStream {
    val fileStream = file.inputStream()
    var stream: InputStream = fileStream
    try {
        if (file.path.endsWith(".enc")) {
            val keySpec = MailBodyTask.keyHelper.getKeySpec(keyType)
            if (keySpec != null) {
                val cipher = (CipherManager.lazyInstance.value as CipherManager).createCipher(Cipher.DECRYPT_MODE, keySpec)
                stream = CipherInputStream(stream, cipher)
            }
        }
        if (file.path.removeSuffix(".enc").endsWith(".gz")) {
            stream = GZIPInputStream(stream)
        }
    } catch (ex: Exception) {
        fileStream.close()
        throw ex
    }
    return stream
}

/**
 * The key types are tried lazily in declaration order, and the first one whose full UTF-8 read
 * succeeds is returned. A failure is logged and skipped, and the result is null only when every
 * key type fails. For files without ".enc", the key type is ignored, so the first attempt decides
 * the result.
 */
internal fun decryptBody(file: File): String? {
    return KeyType.values().asSequence().mapNotNull { keyType ->
        try {
            openBodyStream(file, keyType).bufferedReader(Charsets.UTF_8).use { it.readText() }.also {
                Logger2.printLog(Log.INFO, "MailBodyData", "[mailBody] decryptBody keyType:$keyType success")
            }
        } catch (ex: Exception) {
            val length = file.length()
            Logger2.error("MailBodyData", "cipher error:${ex.localizedMessage} keytype:$keyType bodyFile:$length", ex)
            null
        }
    }.firstOrNull()
}

/**
 * The subject is HTML-escaped for the title, while the body is inserted unescaped inside an
 * inline-block div. In dark mode the body background is made transparent, and otherwise the style
 * attribute holds only ";".
 */
internal fun buildHtml(subject: String, body: String, initialScale: Float): String {
    Logger2.printLog(Log.VERBOSE, "MailBodyData", "[webview/mailBody] initial-scale=$initialScale")
    val isDarkMode = ThemeResolver.isDarkMode(MailApplication.getInstance().getApplicationContext())
    return "" +
            "<!doctype html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\"/>\n" +
            "<meta name=\"format-detection\" content=\"telephone=no\" />\n" +
            "<link rel=\"stylesheet\" href=\"http://reader.example/android_asset/read/read_content.css\">\n" +
            "<script src=\"http://reader.example/android_asset/read/read_content.js\"></script>\n" +
            "<title>${TextUtils.htmlEncode(subject)}</title>\n" +
            "</head>\n" +
            "<body style=\"${if (isDarkMode) "background-color:transparent" else ""};\">\n" +
            "<div style=\"display:inline-block;box-sizing:border-box;\">\n" +
            body.toString() +
            "</div>\n" +
            "</body>\n" +
            "</html>"
}
