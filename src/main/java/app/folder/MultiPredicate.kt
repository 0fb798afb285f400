/*
 * Packs several unrelated one-argument functions into one class, chosen by the variant number.
 * invoke casts its argument to the type that the variant expects, so a mismatched argument throws
 * ClassCastException. The companion holds one shared instance for each variant from 1 to 7.
 */
package app.folder

import app.base.BaseActivity
import mail.widget.LoadingDialog
import net.daum.android.mail.list.MailListActivity
import unnamed.CommonUtils
import java.io.File
import kotlin.jvm.internal.Lambda

class MultiPredicate(@JvmField val variant: Int) :
    Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Variant 1 matches errors for missing fields or methods, and variant 2 matches messages
     * containing "dbMail is not found"; every other variant, 5 included, returns true.
     */
    fun matches(th: Throwable): Boolean {
        when (this.variant) {
            1 -> {
                return (th is NoSuchFieldException
                        || th is NoSuchMethodException
                        || th is NoSuchFieldError
                        || th is NoSuchMethodError)
            }

            2 -> {
                val message = th.message
                message?.let { if (it.contains("dbMail is not found")) return true }
                return false
            }

            else -> return true
        }
    }

    override fun invoke(obj: Any?): Any {
        when (this.variant) {
            0 -> {
                return (obj as BaseActivity?) is MailListActivity
            }

            1 -> {
                return matches(obj as Throwable)
            }

            2 -> {
                return matches(obj as Throwable)
            }

            3 -> {
                return (obj as File).isFile()
            }

            4 -> {
                return CommonUtils.concatTwo(obj as String, ", ")
            }

            5 -> {
                return matches(obj as Throwable)
            }

            6 -> {
                LoadingDialog.dismissSafely()
                return Unit
            }

            else -> {
                // Only the low byte is kept, and a negative byte still prints as two hex digits:
                // 255 becomes -1 and prints ff, while 300 becomes 44 and prints 2c.
                val b = (obj as Number).toByte()
                val objArr = arrayOf<Any?>(b)
                return String.format("%02x", *java.util.Arrays.copyOf(objArr, 1))
            }
        }
    }

    companion object {
        init {
            MultiPredicate(0)
        }

        @JvmField
        val nsmPredicate = MultiPredicate(1)

        @JvmField
        val dbMailPredicate = MultiPredicate(2)

        @JvmField
        val isFileFilter = MultiPredicate(3)

        @JvmField
        val joinListFunction = MultiPredicate(4)

        @JvmField
        val alwaysTruePredicate = MultiPredicate(5)

        @JvmField
        val clearCacheAction = MultiPredicate(6)

        @JvmField
        val hexByteFormatter = MultiPredicate(7)
    }
}
