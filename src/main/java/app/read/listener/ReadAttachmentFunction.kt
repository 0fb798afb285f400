/*
 * Packs many single-argument functions into one class, picked by name, with one shared INSTANCE_n
 * for each value 0 to 16. invoke casts its argument to the type the chosen case expects, so a
 * mismatched argument throws ClassCastException. Cases 0, 2, 3, 7, 8, 10, 11 and 16 (through else)
 * turn a Throwable into an EVENT_NONE ReadEvent, case 1 logs it and returns Unit. Cases 4 to 6
 * test the throwable's type, 9 adds support_zoom=true to an Intent, 12 tests a String for
 * emptiness and 13 to 15 append a comma.
 */
package app.read.listener

import android.content.Intent
import app.read2.EventType
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.legacy.exception.SizeException

class ReadAttachmentFunction(val name: Int) : Function1<Any?, Any?> {
    /**
     * Names 4 and 6 (through else) check for SizeException, name 5 for OutOfMemoryError.
     */
    fun isNetworkError(throwable: Throwable): Boolean {
        return when (name) {
            4 -> throwable is SizeException
            5 -> throwable is OutOfMemoryError
            else -> throwable is SizeException
        }
    }

    /**
     * The throwable's content is not used; every call returns a new EVENT_NONE event.
     */
    fun toErrorEvent(throwable: Throwable): ReadEvent {
        return ReadEvent(EventType.EVENT_NONE)
    }

    override fun invoke(p1: Any?): Any? {
        return when (name) {
            0 -> toErrorEvent(p1 as Throwable)
            1 -> {
                Logger2.error("ReadAttachmentView", "bindViewModel", p1 as Throwable)
                Unit
            }
            2 -> toErrorEvent(p1 as Throwable)
            3 -> toErrorEvent(p1 as Throwable)
            4, 5, 6 -> isNetworkError(p1 as Throwable)
            7 -> toErrorEvent(p1 as Throwable)
            8 -> toErrorEvent(p1 as Throwable)
            // putExtra returns the same Intent, so the caller gets back its own Intent with the
            // extra set.
            9 -> (p1 as Intent).putExtra("support_zoom", true)
            10 -> toErrorEvent(p1 as Throwable)
            11 -> toErrorEvent(p1 as Throwable)
            12 -> (p1 as String).length == 0
            // The cast gives the argument the static type CharSequence, so this calls the String
            // overload below rather than recursing: "ab" becomes "ab,".
            13 -> invoke(p1 as CharSequence)
            14 -> invoke(p1 as CharSequence)
            15 -> invoke(p1 as CharSequence)
            else -> toErrorEvent(p1 as Throwable)
        }
    }

    fun invoke(charSequence: CharSequence): String {
        return charSequence.toString() + ","
    }

    companion object {
        val INSTANCE_0: ReadAttachmentFunction = ReadAttachmentFunction(0)
        val INSTANCE_1: ReadAttachmentFunction = ReadAttachmentFunction(1)
        val INSTANCE_2: ReadAttachmentFunction = ReadAttachmentFunction(2)
        val INSTANCE_3: ReadAttachmentFunction = ReadAttachmentFunction(3)
        val INSTANCE_4: ReadAttachmentFunction = ReadAttachmentFunction(4)
        val INSTANCE_5: ReadAttachmentFunction = ReadAttachmentFunction(5)
        val INSTANCE_6: ReadAttachmentFunction = ReadAttachmentFunction(6)
        val INSTANCE_7: ReadAttachmentFunction = ReadAttachmentFunction(7)
        val INSTANCE_8: ReadAttachmentFunction = ReadAttachmentFunction(8)
        val INSTANCE_9: ReadAttachmentFunction = ReadAttachmentFunction(9)
        val INSTANCE_10: ReadAttachmentFunction = ReadAttachmentFunction(10)
        val INSTANCE_11: ReadAttachmentFunction = ReadAttachmentFunction(11)
        val INSTANCE_12: ReadAttachmentFunction = ReadAttachmentFunction(12)
        val INSTANCE_13: ReadAttachmentFunction = ReadAttachmentFunction(13)
        val INSTANCE_14: ReadAttachmentFunction = ReadAttachmentFunction(14)
        val INSTANCE_15: ReadAttachmentFunction = ReadAttachmentFunction(15)
        val INSTANCE_16: ReadAttachmentFunction = ReadAttachmentFunction(16)
    }
}
