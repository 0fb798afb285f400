/*
 * Gson-mapped push settings whose new-mail option is a one-letter code, with a lookup table that
 * converts codes to integer indexes and back.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import kotlin.jvm.JvmStatic
import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class PushOptions(
    @field:SerializedName("mailAppCmail") var mailAppCmail: Boolean? = null,
    @field:SerializedName("mailAppNewMail") var mailAppNewMail: String = NEW_MAIL_PUSH_ALL,
) : BaseResponse() {
    companion object {
        private const val NEW_MAIL_PUSH_ALL = "F"
        private const val NEW_MAIL_PUSH_ONLY_IN_ADDRESS = "A"
        const val NEW_MAIL_PUSH_NONE = "N"

        /**
         * Codes map F to 0, A to 1 and N to 2; optionToInt returns null for an unknown code.
         */
        private val map = mapOf(
            NEW_MAIL_PUSH_ALL to 0,
            NEW_MAIL_PUSH_ONLY_IN_ADDRESS to 1,
            NEW_MAIL_PUSH_NONE to 2
        )

        @JvmStatic
        fun optionToInt(option: String) = map[option]

        @JvmStatic
        fun optionToString(option: Int): String? {
            // The reverse lookup scans the pairs in order; an index outside 0..2 returns null.
            return map.toList().find { (_, value) -> option == value }?.first
        }
    }
}
