package app.mail.sync3

import android.text.TextUtils
import app.folder2.SFolderFactory
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder

/**
 * Builds the arguments of an SQL where clause. Arguments are kept in insertion order because they
 * bind to the "?" placeholders by position, so calls to add must follow the order of the
 * placeholders. initialCapacity only sizes the list.
 */
class SelectionArgs(initialCapacity: Int) {
    private val whereArgs = ArrayList<String>(initialCapacity)

    /**
     * Null or empty strings are not added, so the caller must also leave out the placeholder that
     * would have taken them.
     */
    fun add(value: String?): SelectionArgs {
        if (!TextUtils.isEmpty(value)) {
            whereArgs.add(value!!)
        }
        return this
    }

    fun add(value: Int): SelectionArgs {
        whereArgs.add(value.toString())
        return this
    }

    fun add(value: Long): SelectionArgs = addLong(value)

    fun addLong(value: Long): SelectionArgs {
        whereArgs.add(value.toString())
        return this
    }

    /** Each element goes through add(String), so null or empty elements are dropped. */
    fun addAll(values: Collection<String?>?): SelectionArgs {
        values?.forEach { add(it) }
        return this
    }

    fun addAll(values: Array<String?>?): SelectionArgs {
        values?.forEach { add(it) }
        return this
    }

    /** Never returns null. With no arguments it returns an empty array. */
    fun toArray(): Array<String> = whereArgs.toTypedArray()

    companion object {
        private fun typesOf(vararg classes: Class<*>): List<String> =
            classes.map { SFolderFactory.idOf(it).toString() }

        /** Folder types counted for unread mail. */
        @JvmStatic
        fun unreadFolderTypes(): List<String> = typesOf(
            InboxFolder::class.java, UserFolder::class.java, ArchiveFolder::class.java,
            DaumSelfFolder::class.java, SelfFolder::class.java, DaumScrapFolder::class.java
        )

        /** Folder types counted for starred mail; unlike the unread list it has the sent folders and no scrap folder. */
        @JvmStatic
        fun flaggedFolderTypes(): List<String> = typesOf(
            InboxFolder::class.java, UserFolder::class.java, SentFolder::class.java, DaumSentFolder::class.java,
            ArchiveFolder::class.java, SelfFolder::class.java, DaumSelfFolder::class.java
        )

        /** Folder types searched for attachments: the same types, in the same order, as flaggedFolderTypes. */
        @JvmStatic
        fun attachmentFolderTypes(): List<String> = flaggedFolderTypes()

        /** "(?,?,?)" with one placeholder per value. */
        @JvmStatic
        fun placeholders(values: Collection<*>): String =
            values.joinToString(",", "(", ")") { "?" }
    }
}
