/*
 * Converts small int codes into names, longs, indexes, flags and layout ids, and also builds
 * strings, hashes and log lines. For most converters, code 0 and any code outside the listed range
 * either give the string "null" or throw NullPointerException; getSettingRowLayout returns -1 for
 * codes other than 0. The string helpers that take a StringBuilder change the caller's builder.
 */
package app.util2

import androidx.recyclerview.widget.RecyclerView
import app.setting.ui.ItemConfig
import app.ui.Logger2
import io.reactivex.Single
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.KMutableProperty1
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import net.daum.android.mail.R
import app.folder.RxHelper

/**
 *
 * Shared helpers: constant names, setting row layouts, hashing, string building and logging.
 *
 */
object ViewUtils {

    /**
     * Code 0 and unknown codes return the string "null" and do not throw. listKindNameOrThrow
     * gives the same names but throws for those codes.
     */
    fun listKindName(listKind: Int): String {
        return when (listKind) {
            0 -> "null"
            1 -> "ONE_BY_ONE"
            2 -> "WRITE_TO_ME"
            3 -> "LIST_BUTTON"
            4 -> "LIST"
            else -> "null"
        }
    }

    fun anchorTypeName(anchorType: Int): String {
        return when (anchorType) {
            0 -> "null"
            1 -> "UNKNOWN"
            2 -> "HORIZONTAL_DIMENSION"
            3 -> "VERTICAL_DIMENSION"
            4 -> "LEFT"
            5 -> "RIGHT"
            6 -> "TOP"
            7 -> "BOTTOM"
            8 -> "BASELINE"
            else -> "null"
        }
    }

    /**
     * Like the other name lookups, 0 and unknown codes map to "null".
     */
    fun loadStateName(loadState: Int): String {
        return when (loadState) {
            0 -> "null"
            1 -> "IDLE"
            2 -> "QUEUING"
            3 -> "QUEUED"
            4 -> "RUNNING"
            else -> "null"
        }
    }

    /**
     * Each valid code maps to one less than itself, so 3 gives 2L. Code 0, negative codes and
     * codes above 5 throw.
     */
    fun toLongValue(kindValue: Int): Long {
        return when (kindValue) {
            0 -> throw NullPointerException()
            1 -> 0L
            2 -> 1L
            3 -> 2L
            4 -> 3L
            5 -> 4L
            else -> throw NullPointerException()
        }
    }

    /**
     * Only codes 1 to 9 have names; any other code throws NullPointerException.
     */
    fun anchorName(value: Int): String {
        return when (value) {
            0 -> throw NullPointerException()
            1 -> "NONE"
            2 -> "LEFT"
            3 -> "TOP"
            4 -> "RIGHT"
            5 -> "BOTTOM"
            6 -> "BASELINE"
            7 -> "CENTER"
            8 -> "CENTER_X"
            9 -> "CENTER_Y"
            else -> throw NullPointerException()
        }
    }

    fun listKindNameOrThrow(listKind: Int): String {
        return when (listKind) {
            0 -> throw NullPointerException()
            1 -> "ONE_BY_ONE"
            2 -> "WRITE_TO_ME"
            3 -> "LIST_BUTTON"
            4 -> "LIST"
            else -> throw NullPointerException()
        }
    }

    /**
     * 0 throws, but every other code outside 1 to 11 returns -1, which is not a layout id.
     */
    fun getSettingRowLayout(rowType: Int): Int {
        return when (rowType) {
            0 -> throw NullPointerException()
            1 -> R.layout.setting_list_row_value
            2 -> R.layout.setting_list_row_value_desc
            3 -> R.layout.setting_list_row_checkbox
            4 -> R.layout.setting_list_row_checkbox_desc
            5 -> R.layout.setting_list_row_checkbox_desc_tall
            6 -> R.layout.setting_list_radio_key_item
            7 -> R.layout.setting_list_row_custom
            8 -> R.layout.setting_list_row_dummy_space_16
            9 -> R.layout.setting_list_row_dummy_space_6
            10 -> R.layout.setting_list_row_header
            11 -> R.layout.setting_list_row_header_blank
            else -> -1
        }
    }

    /**
     * Returns 1 to 4 unchanged and throws for any other code, so it works as a range check.
     */
    fun toIndex(value: Int): Int {
        return when (value) {
            0 -> throw NullPointerException()
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> throw NullPointerException()
        }
    }

    /**
     * Only kinds 4 and 5 count as excluded; 0 and codes above 5 throw.
     */
    fun isExcludedKind(kind: Int): Boolean {
        return when (kind) {
            0 -> throw NullPointerException()
            1 -> false
            2 -> false
            3 -> false
            4 -> true
            5 -> true
            else -> throw NullPointerException()
        }
    }

    /**
     * Float.hashCode comes from the float's bits, so 0.0f and -0.0f hash differently.
     */
    fun combineFloatHash(floatValue: Float, offset: Int, multiplier: Int): Int {
        val result = floatValue.hashCode()
        return (result + offset) * multiplier
    }

    /**
     * The result is (hash + offset) * multiplier with Int wraparound. For 7L, offset 3 and
     * multiplier 31, the result is (7 + 3) * 31 = 310.
     */
    fun combineLongHash(longValue: Long, offset: Int, multiplier: Int): Int {
        val result = longValue.hashCode()
        return (result + offset) * multiplier
    }

    fun combineStringHash(stringValue: String, offset: Int, multiplier: Int): Int {
        val result = stringValue.hashCode()
        return (result + offset) * multiplier
    }


    @JvmStatic
    fun concat2(str1 : String?, str2 : String?) : String {
        // A null str1 becomes "null" through toString, and a null str2 is appended as "null", so
        // two nulls give "nullnull".
        val sb = StringBuilder(str1.toString())
        sb.append(str2)
        return sb.toString()
    }

    @JvmStatic
    fun concat3(str1 : String, str2 : String, str3 : String) : String {
        return str1 + str2 + str3
    }

    fun concat4(str1 : String, str2 : String, str3 : String, str4 : String) : String {
        val sb = StringBuilder(str1)
        sb.append(str2)
        sb.append(str3)
        sb.append(str4)
        return sb.toString()
    }

    /**
     * Appends to the caller's builder and returns all of its contents. For a builder holding "w=",
     * 1.5f and 'x' give "w=1.5x".
     */
    fun appendFloatAndChar(sb : StringBuilder, floatVal : Float, suffix : Char) : String {
        sb.append(floatVal)
        sb.append(suffix)
        return sb.toString()
    }

    /**
     * Like appendFloatAndChar, this changes sb and returns its whole contents.
     */
    fun appendIntAndString(sb : StringBuilder, intVal : Int, suffix : String) : String {
        sb.append(intVal)
        sb.append(suffix)
        return sb.toString()
    }

    /**
     * Returns the builder itself so callers can keep appending.
     */
    fun concatToBuilder(str1 : String, str2 : String) : StringBuilder {
        return StringBuilder().append(str1).append(str2)
    }

    fun concat5ToBuilder(str1 : String, str2 : String, str3 : String, str4 : String, str5 : String) : StringBuilder {
        return StringBuilder(str1).append(str2).append(str3).append(str4).append(str5)
    }

    /**
     * Passes owner, name, signature and flags unchanged to the Kotlin reflection factory for a
     * one-receiver mutable property.
     */
    fun mutableProperty(owner: Class<*>, name: String, signature: String, flags: Int): KMutableProperty1<*, *> {
        return Reflection.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, flags))
    }

    /**
     * Returns a new empty ItemConfig, not the item just added to list.
     */
    @JvmStatic
    fun addAndCreate(list: ArrayList<ItemConfig>, item: ItemConfig): ItemConfig {
        list.add(item)
        return ItemConfig()
    }

    fun <T> resolveEntry(source: Single<T>, expression: String): Single<T> {
        // Applies RxHelper's scheduler transformer. The null check then throws with the expression
        // text in its message if compose returned null.
        val result = source.compose(RxHelper.applyScheudlerSingle<T>())
        Intrinsics.checkNotNullExpressionValue(result, expression)
        return result
    }


    /**
     * Every call throws ClassCastException, and value is never read.
     */
    fun setValue(value: Any?) {
        throw ClassCastException()

    }

    @JvmStatic
    fun logConcatenated(part1: String, part2: String?, part3: String, priority: Int, tag: String) {
        // A null part2 appears as "null" in the logged message.
        Logger2.printLog(priority, tag, StringBuilder(part1).append(part2).append(part3).toString())

    }

    /**
     * The long stays in the caller's builder after the message is logged.
     */
    fun logWithLong(sb: StringBuilder, longValue: Long, priority: Int, tag: String) {
        sb.append(longValue)
        Logger2.printLog(priority, tag, sb.toString())

    }
}
