/*
 * Sends every log call at info, warn, error, debug and verbose level through printLog, which tries
 * a reflective platform log call when force logging is on and hands non-verbose messages to the
 * shared LogFileWriter. Debug messages reach the file only when force logging is on, and verbose
 * messages never do. The three-argument error also files a crash report with Crashlytics when the
 * throwable's cause chain matches MultiPredicate.nsmPredicate. The masking and abbreviation
 * helpers shorten personal data for logs, but return it unchanged when
 * MailApplication.debugForceLog is set.
 */
package app.ui

import android.text.TextUtils
import org.apache.commons.lang.StringUtils
import android.util.Log
import app.folder.MultiPredicate
import app.log.LogFileWriter
import app.text.StringConcat
import app.view.animation.anyCauseMatches
import java.util.HashMap
import kotlin.math.min
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage
import com.google.firebase.crashlytics.FirebaseCrashlytics

object Logger2 {
    @JvmStatic
    val tagCache = HashMap<String?, Any?>()

    /**
     * Debug 계열 : 디버그 로그 출력이 켜진 경우만 write file 처리함
     */
    @JvmStatic
    fun debug(msg: String) {
        printLog(Log.DEBUG, null, msg)
    }

    @JvmStatic
    fun debug(tag: String?, msg: String) {
        printLog(Log.DEBUG, tag, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        printLog(Log.ERROR, null, msg)
    }

    @JvmStatic
    fun error(tag: String?, msg: String) {
        printLog(Log.ERROR, tag, msg)
    }

    @JvmStatic
    fun error(tag: String?, msg: String, tr: Throwable?) {
        // Any exception while checking the cause chain or building the text drops back to logging
        // only msg.
        try {
            // A null throwable (callers pass the cause of an error callback as is) logs the
            // message with empty cause fields.
            if (tr != null && tr.anyCauseMatches(MultiPredicate.nsmPredicate::matches)) {
                // writeCrashReport writes the message and stack trace through the two-argument
                // error, so a matching error appears in the log twice: once there and once on the
                // next line.
                writeCrashReport(tag, msg, tr)
            }
            printLog(Log.ERROR, tag, msg + " " + tr?.localizedMessage + " " + Log.getStackTraceString(tr))
        } catch (e: Exception) {
            printLog(Log.ERROR, tag, msg)
            e.printStackTrace()
        }
    }

    @JvmStatic
    val callerMethodName: String
        get() {
            val stackTraceElements = Thread.currentThread().stackTrace
            // Indices count from the Thread.getStackTrace frame itself. The two method names found
            // at depth 3 and 4 are joined with a hyphen, for example "onClick-performClick". A
            // stack with fewer than five frames throws ArrayIndexOutOfBoundsException.
            val callingMethodName = stackTraceElements[3].methodName
            val callersCallerName = stackTraceElements[4].methodName
            return "$callingMethodName-$callersCallerName"
        }

    /**
     * 개인 정보인 email 주소의 경우 마스킹 처리함
     *
     * @return emailAddress에 대한 마스킹 처리된 문자열
     */
    @JvmStatic
    fun maskEmail(emailAddress: String?): String? {
        var emailAddress = emailAddress
        if (isDebugBuild) {
            return emailAddress
        }
        if (emailAddress == null) {
            // A null address gives an empty string, while maskString returns the text "null" for
            // null.
            return ""
        }
        val atIndex = emailAddress.indexOf("@")
        if (atIndex == -1) {
            // Without an '@', the whole text goes through maskString, which can leave up to 21
            // characters visible.
            return maskString(emailAddress)
        }
        val local = emailAddress.substring(0, atIndex)
        val domain = emailAddress.substring(atIndex)
        val length = local.length
        val maskStr = StringBuilder()
        for (i in 0 until length) {
            // Indices 0 through min(length / 2, 5) are kept, so at most six characters of the
            // local part stay visible. For example, "abcdefghi" (length 9, limit 4) becomes
            // "abcde****", and the domain is then appended unmasked.
            if (i <= kotlin.math.min(length / 2, 5)) {
                maskStr.append(local[i])
            } else {
                maskStr.append("*")
            }
        }
        maskStr.append(domain)
        emailAddress = maskStr.toString()
        return emailAddress
    }

    @JvmStatic
    fun maskString(text: String?): String? {
        var text = text
        if (isDebugBuild) {
            return text
        }
        if (text == null) {
            return "null"
        }
        val length = text.length
        val maskStr = StringBuilder()
        for (i in 0 until length) {
            // Same rule as maskEmail with a cap of 20. For example, "secret" (length 6, limit 3)
            // keeps indices 0 to 3 and gives "secr**".
            if (i <= kotlin.math.min(length / 2, 20)) {
                maskStr.append(text[i])
            } else {
                maskStr.append("*")
            }
        }
        text = maskStr.toString()
        return text
    }

    @JvmStatic
    fun abbreviate(str: String?): String? {
        var str = str
        // Strings of 10 characters or fewer are returned as they are. For longer ones, the first
        // and last min(length / 3, 15) characters are kept around a hyphen. For example,
        // "abcdefghijkl" (length 12, keep 4) gives "abcd-ijkl".
        if (str != null && str.length > 10) {
            val length = str.length
            val len = min(length / 3, 15)
            str = str.substring(0, len) + "-" + str.substring(length - len, length)
        }
        return str
    }


    @JvmStatic
    fun info(msg: String) {
        printLog(Log.INFO, null, msg)
    }

    @JvmStatic
    fun info(tag: String?, msg: String) {
        printLog(Log.INFO, tag, msg)
    }

    /**
     * 디버그 로그를 출력해야 하는지 판별하는 메소드
     *
     * @return true : 디버그 로그를 출력하는 경우
     */
    @JvmStatic
    val isDebugBuild: Boolean
        get() = MailApplication.debugForceLog

    @JvmStatic
    fun logMessages(tag: String?, msg: String, list: List<*>) {
        val builder = StringBuilder()
        // Each list element becomes one line. SMessage entries show a masked subject, the mail id
        // and the id, and any other object uses its toString.
        for (o in list) {
            if (o is SMessage) {
                val message = o
                builder.append(
                    StringConcat.concatToBuilder(msg, " [").append(
                        maskString(message.getDisplaySubject())
                    ).append(" mid:").append(
                        message.mailId
                    ).append(
                        ""
                    ).append(message.id).append("], ").toString()
                )
            } else {
                builder.append("$msg [$o], ")
            }
            builder.append("\n")
        }
        // Because the level is VERBOSE, this output is never written to the log file.
        printLog(Log.VERBOSE, tag, builder.toString())
    }

    @JvmStatic
    fun writeCrashReport(tag: String?, msg: String, tr: Throwable?) {
        error(tag, StringBuilder(msg).append(if (tr != null) "\n" + Log.getStackTraceString(tr) else "").toString())
        try {
            // Crashlytics gets the message as a log line and the throwable as a recorded
            // exception, and each is sent only when present.
            if (!TextUtils.isEmpty(msg) && FirebaseCrashlytics.getInstance() != null) {
                FirebaseCrashlytics.getInstance().log(msg)
            }
            if (tr != null && FirebaseCrashlytics.getInstance() != null) {
                FirebaseCrashlytics.getInstance().recordException(tr)
            }
        } catch (e: Exception) {
            // A failure while talking to Crashlytics is logged through the three-argument error
            // rather than thrown.
            error("LOG", "makeCrashReport 2", e)
        }
    }

    /**
     * 에러가 발생한 경우 콘솔과 파일 로그에 출력하고, 에러 로그를 crash reporter에 전송한다.
     *
     * @param errorMessage When to print an error message to log.
     * @param throwable    An exception that occurred
     */
    @JvmStatic
    fun reportError(errorMessage: String, throwable: Throwable) {
        writeCrashReport("ERROR", errorMessage, throwable)
    }

    @JvmStatic
    fun stackTraceToString(initialOffset: Int, ex: Throwable): String {
        val buffer = StringBuilder()
        buffer.append(ex.javaClass.name + ":")
        val message = ex.message
        buffer.append("\n" + if (StringUtils.isEmpty(message)) "NO MESSAGE" else message)
        var offset = 0
        for (aStackTrace in ex.stackTrace) {
            // The first initialOffset frames are skipped. An offset of 1 drops the frame of the
            // method that created the exception.
            if (offset++ >= initialOffset) {
                buffer.append("\n")
                buffer.append(aStackTrace.toString())
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun logCaller() {
        val e = Exception()
        // The exception is created here only to capture the stack, so the printed trace starts at
        // whoever called logCaller.
        debug("caller=" + stackTraceToString(1, e))
    }

    @JvmStatic
    fun printLog(logLevel: Int, tag: String?, message: String?) {
        val level = logLevel
        val tagArg = tag
        var tag = "DEBUG"
        // A null tag falls back to "DEBUG".
        if (tagArg != null) tag = tagArg
        var message = message
        if (isDebugBuild) {
            tag = "" + tag
        }
        if (MailApplication.instance.get() != null && !MailApplication.debugForceLog) {
            message = StringConcat.concat("", message)
        }
        var method: String
        // Any level other than these five returns before anything is logged or written.
        when (level) {
            Log.INFO -> method = ""
            Log.WARN -> method = ""
            Log.ERROR -> method = ""
            Log.DEBUG -> method = ""
            Log.VERBOSE -> method = ""
            else -> return
        }
        if (isDebugBuild) {
            // The platform Log method is looked up by name through reflection, and any failure is
            // swallowed so that logging never throws.
            try {
                val log_method =
                    Log::class.java.getDeclaredMethod(method, String::class.java, String::class.java)
                log_method.invoke(Log::class.java, tag, message)
            } catch (e: Throwable) {
            }
        }
        // File rule: VERBOSE is never written, DEBUG is written only when isDebugBuild is true,
        // and INFO, WARN and ERROR are always written.
        if (level != Log.VERBOSE &&
            (isDebugBuild || level != Log.DEBUG)
        ) {
            try {
                var body = message
                // Bodies are cut to their first 10240 characters before being written to the file.
                val bodyMaxLength = 10240
                if (message != null && message.length > bodyMaxLength) body = message.substring(0, bodyMaxLength)
                // Failures getting or using the writer are swallowed.
                val writer = (LogFileWriter.instanceHolder.value as LogFileWriter)
                writer.log(method, tag, "$body ", false)
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Verbose 계열 : 대용량 로그가 발생하는 로그인 경우 사용
     * 단, write file 처리 하지 않는다.
     */
    @JvmStatic
    fun verbose(msg: String) {
        printLog(Log.VERBOSE, null, msg)
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String) {
        printLog(Log.VERBOSE, tag, msg)
    }

    @JvmStatic
    fun warn(msg: String?) {
        printLog(Log.WARN, null, msg)
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        printLog(Log.WARN, tag, msg)
    }
}
