/*
 * Provides shared one-argument callbacks for the read toolbar, picked by mode through three
 * constants. They turn an error into an EVENT_NONE event, show an error as a toast, or log a saved
 * file Uri.
 */
package app.mail.loader

import android.util.Log
import android.net.Uri
import app.read2.EventType
import app.read2.ReadEvent
import app.ui.Logger2
import mail.sync4.MailHelper

class ReadToolbarLambda(private val mode: Int) : Function1<Any?, Any?> {
    companion object {
        @JvmField
        val ERROR_TO_NONE = ReadToolbarLambda(0)
        @JvmField
        val LOG_RAW_ERROR = ReadToolbarLambda(1)
        @JvmField
        val LOG_SAVED_EML = ReadToolbarLambda(2)
    }
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                p1 as Throwable
                return ReadEvent(EventType.EVENT_NONE)
            }

            1 -> {
                val e: Throwable = p1 as Throwable
                // A Throwable without a message shows the text null in the toast.
                MailHelper.makeToast("fail to load raw contents " + e.message).show()
                return Unit
            }

            else -> {
                // Every mode other than 0 and 1 lands here and expects a Uri, failing the cast
                // otherwise.
                Logger2.printLog(Log.INFO, "ReadToolbarAction", "saved eml " + (p1 as Uri))
                return Unit
            }
        }
    }

}
