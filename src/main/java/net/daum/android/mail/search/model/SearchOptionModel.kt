/*
 * Holds the search scope as an Int bit mask of mail fields plus a folder id, and converts that
 * mask into the forms other code consumes. Instance methods set, replace, clear and test bits on
 * the current option. Companion functions take a raw Int, so a stored mask can be formatted
 * without building an instance. The formatters produce a "+"-joined label string, a bracketed
 * quoted field list and an underscore-joined tag string. toJson and fromJson round-trip through
 * JsonSavingType.
 */
package net.daum.android.mail.search.model

import android.content.Context
import app.ui.Logger2
import app.mail.util2.MailUtils
import app.dao.MailDao
import com.google.gson.Gson
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder

// Option bits: 1 sender, 2 receiver, 4 subject, 8 body, 16 attachment, 4096 combined.
class SearchOptionModel {

    /**
     * Only read by hasOption: when the option is exactly 4096, true makes every queried bit report
     * as present.
     */
    var supportLunar: Boolean = false
    var searchFolderId: String = "ALL"
    var option: Int = 4096
    var limitCount = Int.MAX_VALUE

    /**
     * ORing keeps any bits already set, so adding to the default 4096 leaves isCombinedSearch
     * true; use changeOption to switch to a detail search.
     */
    fun addOption(searchOption: Int) {
        option = option or searchOption
    }

    fun changeOption(searchOption: Int) {
        option = searchOption
    }

    /**
     * Combined-only mode (option exactly 4096) answers by a fixed rule instead of the mask: a
     * query for 1 or 4 is true, and 8 is false unless supportLunar. A combination such as 4096|4
     * falls to the mask check.
     */
    fun hasOption(searchOption: Int): Boolean {
        return when {
            option == 4096 ->
                supportLunar || searchOption and 4 == 4 ||
                        searchOption and 1 == 1
            else -> option and searchOption == searchOption
        }
    }

    fun isCombinedSearch(): Boolean = option and 4096 == 4096

    fun isDetailSearch(): Boolean = !isCombinedSearch()

    /**
     * Clears only the given bits; for example, option 13 minus 4 leaves 9.
     */
    fun removeOption(searchOption: Int) {
        option = option and searchOption.inv()
    }

    fun getTargetFolder(context: Context, account: Account): SFolder {
        // A failed lookup (null) falls back to the account's all-mail folder.
        return MailDao.instance.getFolderByFolderId(context, searchFolderId, account.id) ?:
        MailUtils.getFolder(context, account, 0L, DaumAllFolder::class.java)
    }

    fun toJson(): String {
        return Gson().toJson(JsonSavingType(searchFolderId, option)).toString()
    }

    companion object {
        const val TAG = "SearchOptionModel"

        fun fromJson(src: String): SearchOptionModel {
            // Only the option bits are read from the saved JSON; the folder is set to "ALL", and
            // the other fields keep their defaults.
            val saved = Gson().fromJson(src, JsonSavingType::class.java) as JsonSavingType

            val newModel = SearchOptionModel().apply {
                searchFolderId = "ALL"
                option = saved.option
            }

            return newModel
        }

        @JvmStatic
        fun toUIString(option: Int): String {
            val sb = StringBuffer()

            if (hasOption(option, 4096))
                sb.append("전체+")

            if (hasOption(option, 1))
                sb.append("보낸사람+")

            if (hasOption(option, 2))
                sb.append("받는사람+")

            if (hasOption(option, 4))
                sb.append("제목+")

            if (hasOption(option, 8))
                sb.append("내용+")

            if (hasOption(option, 16))
                sb.append("첨부파일+")

            // Drops the trailing "+"; for example, option 5 gives "보낸사람+제목", and 0 gives an empty
            // string.
            return sb.dropLast(1).toString()
        }

        /**
         * Inverse of the toUIString labels; any other text, including "전체", maps to 4096.
         */
        fun strToOption(desc: String): Int {
            return when (desc) {
                "보낸사람" -> 1
                "받는사람" -> 2
                "제목" -> 4
                "내용" -> 8
                "첨부파일" -> 16
                else -> 4096
            }
        }

        private fun hasOption(option: Int, searchOption: Int): Boolean {
            // Unlike the instance hasOption, this is a pure mask test with no combined-only rule.
            return (option and searchOption == searchOption)
        }

        @JvmStatic
        fun toSearchFieldParameterString(option: Int): String {
            // Example: 4096 gives ["from","subject"], and 10 gives ["body"] after logging the
            // receiver error.
            StringBuffer().apply {
                append("[")

                if (this@Companion.hasOption(option, 1) ||
                        this@Companion.hasOption(option, 4096)) {
                    append("\"from\",")
                }

                if (this@Companion.hasOption(option, 4) ||
                        this@Companion.hasOption(option, 4096)) {
                    append("\"subject\",")
                }

                if (this@Companion.hasOption(option, 8)) {
                    append("\"body\",")
                }

                // Bits 16 and 2 add no field; they are only logged.
                if (this@Companion.hasOption(option, 16)) {
                    Logger2.error(TAG, "toSearchFieldParameterString", RuntimeException("not support option SEARCH_OPTION_ATTACH"))
                }

                if (this@Companion.hasOption(option, 2)) {
                    Logger2.error(TAG, "toSearchFieldParameterString", RuntimeException("not support option SEARCH_OPTION_RECEIVER"))
                }

                // The buffer always holds at least "[", so the index is valid; with no fields, the
                // result is "[]".
                if (this[this.length - 1] == ',')
                    delete(this.length - 1, this.length)

                append("]")
            }.let {
                return it.toString()
            }

        }

        fun toTiaraString(option: Int): String {
            val sb = StringBuffer()

            if (hasOption(option, 4096))
                sb.append("COMBINED_")

            if (hasOption(option, 1))
                sb.append("SENDER_")

            if (hasOption(option, 2))
                sb.append("RECEIVER_")

            if (hasOption(option, 4))
                sb.append("SUBJECT_")

            if (hasOption(option, 8))
                sb.append("BODY_")

            if (hasOption(option, 16))
                sb.append("ATTACH_")

            // The guard avoids deleteCharAt on an empty buffer; for example, 4096|8 yields
            // "COMBINED_BODY".
            if (sb.isNotEmpty())
                sb.deleteCharAt(sb.lastIndex)

            return sb.toString()
        }
    }

    override fun toString(): String {
        // Prints the mask in binary; for example, 4096 shows as 1000000000000.
        return "search option [folder: $searchFolderId option:${Integer.toBinaryString(option)}]"
    }
}
