/*
 * Maps a value to a log line by mode: modes 0 and 1 give the same newline-terminated text, and any
 * other mode only casts the value to Throwable and yields null.
 */
package api

import net.daum.android.mail.backend.model.base.BaseResponse

class ResponseLogMapper : Function1<Any?, Any?> {
    val mode: Int

    companion object {
        @JvmField
        val JSON_LINE = ResponseLogMapper(0)
        @JvmField
        val JSON_LINE_ALT = ResponseLogMapper(1)
        @JvmField
        val IGNORE_ERROR = ResponseLogMapper(2)
    }

    constructor(mode: Int) {
        this.mode = mode
    }

    override fun invoke(message: Any?): Any? {
        when (this.mode) {
            0 -> return toLogLine(message)
            1 -> return toLogLine(message)
            else -> {
                message as Throwable
                return null
            }
        }
    }

    fun toLogLine(json: Any?): String {
        // Only a BaseResponse is rendered as JSON; anything else, or a null JSON string, falls
        // back to the string form, so null becomes "null\n".
        val toJsonString = (json as? BaseResponse)?.toJsonString()

        return when (toJsonString) {
            null -> "${json}\n"
            else -> "${toJsonString}\n"
        }
    }
}
