/*
 * Base class for address entries that stores account, id, display name, a jaso search key,
 * registration time and source type, and turns an entry into Bubble or WriteBubble views. The
 * companion holds helpers that parse raw address strings into a name and email pair and convert id
 * lists to and from comma-joined strings.
 */
package net.daum.android.mail.addressbook.model

import mail.address.AddressSource
import android.content.Context
import android.text.TextUtils
import javax.mail.internet.AddressException
import app.ui.Logger2
import app.ui.MailStringUtils
import net.daum.android.mail.common.ui.bubble.view.Bubble
import net.daum.android.mail.common.ui.bubble.view.WriteBubble

abstract class AbstractAddressItem(
    val accountId: Long,
    val id: Long,
    var innerName: String,
    private var innerJaso: String,
    private val innerRegDate: Long,
    val addressType: AddressSource,
) : AddressItem {

    /**
     * Runs after the constructor properties are assigned, so innerName is already available for
     * the fallback.
     */
    init {
        setJaso(innerJaso)
    }

    override fun isGroup(): Boolean {
        return this is DaumGroupAddressItem
    }

    override fun getName(): String {
        return innerName
    }

    override fun getJaso(): String {
        return innerJaso
    }

    private fun setJaso(jaso: String) {
        var jaso = jaso
        // An empty jaso is rebuilt from the name, so getJaso() never returns empty unless the
        // name's normalized form is itself empty.
        if (TextUtils.isEmpty(jaso)) jaso = MailStringUtils.normalizeHangul(innerName)
        innerJaso = jaso
    }

    override fun getRegDate(): Long {
        return innerRegDate
    }

    override fun createBubble(
        context: Context,
        validCheck: Boolean,
        fromReadFragment: Boolean,
    ): Bubble {
        // Both overloads hand this item to a fresh view, which then reads the name, email and
        // validity from it.
        val b = Bubble(context, fromReadFragment)
        b.setValidCheck(validCheck)
        b.setItem(this)
        return b
    }

    override fun createBubble(context: Context, validCheck: Boolean): WriteBubble {
        val b = WriteBubble(context)
        b.setValidCheck(validCheck)
        b.setItem(this)
        return b
    }

    override var isSelected: Boolean = false

    override fun getType(): AddressSource {
        return addressType
    }

    companion object {

        fun makeName(name: String?, email: String): String {
            if (!MailStringUtils.isBlank(name)) return name!!
            if (email.indexOf("@") > -1) return email.substring(0, email.indexOf("@"))
            return email
        }

        /**
         * @param address
         * @return Pair of display name and email
         */
        fun addressToItem(address: String): Pair<String, String> {
            var name = ""
            var email = ""
            var finalName = "NONAME"

            try {
                val item = MailStringUtils.parseFirstAddress(address)
                name = item.personal
                email = item.address
            } catch (e: AddressException) {
                Logger2.error("AddressItem", "addressToItem", e)
            } finally {
                // The name is resolved in finally, so it still applies when parsing fails: a
                // failed parse leaves both values empty and gives ("NONAME", ""); an empty
                // personal part makes the email serve as the name.
                if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(name)) {
                    finalName = email
                } else if (!TextUtils.isEmpty(name)) {
                    finalName = name
                }
            }
            return Pair(finalName, email)
        }

        /**
         * Empty segments are skipped, so "3,,5" gives [3, 5] and "" gives an empty list; a
         * non-numeric segment throws NumberFormatException.
         */
        fun convertListToArray(value: String): List<Long> {
            val result: MutableList<Long> = ArrayList<Long>()

            val ids = value.split(",")

            for (s in ids) {
                if (s.length > 0) result.add(s.toLong())
            }

            return result
        }

        /**
         * Sorting makes equal id sets produce equal strings: [5, 3] gives "3,5". An empty list
         * gives an empty string.
         */
        fun convertToCommaConcat(value: List<Long>): String {
            return value.sorted()
                .map { it.toString() }
                .joinToString(",")
        }
    }
}
