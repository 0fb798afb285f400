/*
 * Stateless forwarding helpers: string concatenation variants, log calls routed to LogHelper,
 * Logger2 or a zzgd service, integer sums built on zzki.zzx, null checks that throw, and an
 * iterator over exception handlers. The concat overloads that take a StringBuilder append to the
 * caller's builder itself.
 */
package unnamed

import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.choreo.CoroutineExceptionLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import app.ui.LogHelper
import app.ui.Logger2
import app.view.animation.maskEmail
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.internal.measurement.zzki
import com.google.android.gms.measurement.internal.zzgd
import java.util.Arrays
import java.util.ServiceConfigurationError
import net.daum.android.mail.legacy.model.Account

object CommonUtils {
    /** Debug log of [prefix] followed by [value] under [tag] (the same as LogHelper.logWithPrefix). */
    @JvmStatic
    fun logDebugMessage(prefix: String, value: String?, tag: String) {
        LogHelper.logWithPrefix(prefix, value, tag)
    }

    /**
     * Returns zzki.zzx applied to a, plus b, c and d unchanged. protobufSizeSum and
     * datastoreSizeSum forward here with the same argument order.
     */
    fun sizeOfVarint4(a: Int, b: Int, c: Int, d: Int): Int {
        return zzki.zzx(a) + b + c + d
    }

    fun logInfo(service: zzgd, msg: String) {
        service.zzaA().zzj().zza(msg)
    }

    fun protobufSizeSum(value: Int, a: Int, b: Int, c: Int): Int {
        return sizeOfVarint4(value, a, b, c)
    }

    /**
     * Maps codes 1 to 10 to token names, so 3 gives BEGIN_OBJECT. Any other code returns the
     * string null, not a null reference.
     */
    fun jsonTokenName(token: Int): String {
        return when (token) {
            1 -> "BEGIN_ARRAY"
            2 -> "END_ARRAY"
            3 -> "BEGIN_OBJECT"
            4 -> "END_OBJECT"
            5 -> "NAME"
            6 -> "STRING"
            7 -> "NUMBER"
            8 -> "BOOLEAN"
            9 -> "NULL"
            10 -> "END_DOCUMENT"
            else -> "null"

        }
    }

    fun sizeOfVarint3(a: Int, b: Int, c: Int): Int {
        return zzki.zzx(a) + b + c
    }

    fun datastoreSizeSum(value: Int, a: Int, b: Int, c: Int): Int {
        return sizeOfVarint4(value, a, b, c)
    }

    /**
     * zzh.zzh runs before the lookup. The result is arguments[at], which throws
     * IndexOutOfBoundsException when at is outside the list.
     */
    fun invokeAt(operator: zzbl, i: Int, arguments: List<Any?>, at: Int): Any? {
        zzh.zzh(operator.name, i, arguments)
        return arguments[at]
    }

    /**
     * length only sets the builder's initial capacity and adds no text, so (16, "a", 5) gives
     * "a5". A negative length throws NegativeArraySizeException.
     */
    fun concatIntStrInt(length: Int, str: String, number: Int): String {
        return StringBuilder(length).append(str).append(number).toString()
    }

    fun concatStrLong(str: String, l: Long): String {
        return StringBuilder(str).append(l).toString()
    }

    fun concatWithFragment(str: String, f: Fragment, str1: String): String {
        return StringBuilder(str).append(f).append(str1).toString()
    }

    fun concatTwo(str: String, str1: String): String {
        return str + str1
    }

    fun concatThree(str: String, str1: String, str2: String): String {
        return StringBuilder(str).append(str1).append(str2).toString()
    }

    /**
     * A null str makes the StringBuilder constructor throw NullPointerException, while null later
     * arguments are appended as the text null.
     */
    @JvmStatic
    fun concatFive(str: String?, str1: String?, str2: String?, str3: String?, str4: String?): String {
        return StringBuilder(str).append(str1).append(str2).append(str3).append(str4).toString()
    }

    /**
     * Appends to the caller's builder and returns its whole contents, so earlier text in sb is
     * included and stays for later calls. The other StringBuilder overloads work the same way.
     */
    fun concat(sb: StringBuilder, number: Int, c: Char): String {
        sb.append(number)
        sb.append(c)
        return sb.toString()
    }

    fun concat(sb: StringBuilder, number: Long, str: String): String {
        sb.append(number)
        sb.append(str)
        return sb.toString()
    }

    @JvmStatic
    fun concat(sb: StringBuilder, char: String, date: String): String {
        sb.append(char)
        sb.append(date)
        return sb.toString()
    }

    fun concat(sb: StringBuilder, result: String, str: String, str1: String): String {
        sb.append(result)
        sb.append(str)
        sb.append(str1)
        return sb.toString()
    }

    @JvmStatic
    fun concat(sb: StringBuilder, result: String, str: String, str1: String, str2: String): String {
        sb.append(result)
        sb.append(str)
        sb.append(str1)
        sb.append(str2)
        return sb.toString()
    }

    @JvmStatic
    fun maskEmail(handle: Account, expression: String): String {
        val email = handle.getEmail()
        return email.maskEmail()
    }

    fun buildStringBuilder(result: String, str: String, str1: String): StringBuilder {
        return StringBuilder(result).append(str).append(str1)
    }

    /**
     * Yields a single CoroutineExceptionLogger. Any Throwable raised while building it is rethrown
     * as ServiceConfigurationError with the original as the cause.
     */
    fun loadProviders(): MutableIterator<CoroutineExceptionHandler?> {
        try {
            return Arrays.asList(
                *arrayOf<CoroutineExceptionHandler>(
                    CoroutineExceptionLogger(),
                )
            ).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }

    /**
     * Throws ClassCastException for any non-null value. The Any? overload does the same for
     * arguments not typed as Parcelable.
     */
    fun requireNull(parcelable: Parcelable?) {
        if (parcelable != null) {
            throw ClassCastException()
        }
    }

    fun logDebug(service: zzgd, msg: String) {
        service.zzaA().zzd().zza(msg)
    }

    fun requireNull(date: Any?) {
        if (date != null) {
            throw ClassCastException()
        }
    }

    /**
     * type is passed to Logger2.printLog as the priority, and mailbox is appended right after
     * result with no separator.
     */
    @JvmStatic
    fun logWithIds(result: String, mailbox: Int, type: Int, tag: String) {

        return Logger2.printLog(type, tag, StringBuilder(result).append(mailbox).toString())
    }

    /**
     * Logs date followed directly by result through Logger2.error.
     */
    fun printLog(date: String, result: String, tag: String) {

        return Logger2.error(tag, StringBuilder(date).append(result).toString())
    }

    /**
     * Integer arithmetic that multiplies before dividing and truncates toward zero: (7, 3, 2, 1)
     * gives 21 / 2 = 10, plus 1 = 11. A zero divisor throws ArithmeticException, and a large
     * product overflows before the division.
     */
    fun scaleAndOffset(value: Int, multiplier: Int, divisor: Int, offset: Int): Int {
        return (value * multiplier) / divisor + offset
    }

    /**
     * logInfo, logDebug and this differ only in the call made after zzaA(): zzj, zzd and zzk.
     */
    fun logWarning(service: zzgd, msg: String) {
        service.zzaA().zzk().zza(msg)
    }
}
