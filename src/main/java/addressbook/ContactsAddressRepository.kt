/*
 * Reads e-mail rows from the device contacts provider and turns them into LocalAddressItem entries
 * for the LOCAL address source. getSource and findItems both go through queryContacts: getSource
 * asks for every row, and findItems passes a limit and a keyword. hasItem runs its own exact-match
 * query instead. Every query goes through the application's ContentResolver and blocks until it
 * returns.
 */
package addressbook

import mail.address.AddressSource
import android.provider.ContactsContract
import android.text.TextUtils
import app.view.animation.forEachRow
import io.reactivex.Maybe
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.AbstractAddressItem
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.LocalAddressItem

class ContactsAddressRepository : DataSource {
    // Registered for LOCAL by AddressManager.
    override fun getType(): AddressSource = AddressSource.LOCAL

    /**
     * The query runs only when the Maybe is subscribed. It asks for every row, with no limit and
     * no filter, and emits the list even when it is empty.
     */
    override fun getSource(): Maybe<List<AddressItem>> {
            return Maybe.create { emitter ->
                val items = queryContacts(0, null)
                emitter.onSuccess(items)
                emitter.onComplete()
            }
        }

    /**
     * The keyword is never null here, so the LIKE filter always applies. A limit of 0 or less
     * means no limit.
     */
    override fun findItems(limit: Int, keyword: String): ArrayList<AddressItem> {
        return queryContacts(limit, keyword)
    }

    /**
     * The account id is ignored. The address must equal a contact's e-mail, ignoring ASCII case,
     * and that contact must have a name.
     */
    override fun hasItem(accountId: Long, emailAddress: String): Boolean {
        val cursor = MailApplication.getInstance().contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf("display_name", "data1"), "data1 = ? COLLATE NOCASE", arrayOf(emailAddress), null)
        // A null cursor leaves the loop unrun, and the method returns false.
        cursor?.use {
            while (it.moveToNext()) {
                val name = it.getString(it.getColumnIndex("display_name"))
                val email = it.getString(it.getColumnIndex("data1"))
                // A matching row with an empty name, or an address that fails validateEmail, does
                // not count. The next matching row is tried instead.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && LocalAddressItem(name, email).validateEmail()) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Builds one ContactsContract query from the arguments. With limit 20 and queryStr "kim",
         * the sort order becomes "display_name COLLATE LOCALIZED ASC LIMIT 0,20", and the
         * selection matches "%kim%" against either the name or the address. A null queryStr
         * selects every e-mail row.
         */
        fun queryContacts(limit: Int, queryStr: String?): ArrayList<AddressItem> {
            val list = ArrayList<AddressItem>()
            // Keeps the first item for each e-mail string in display-name order. The match is
            // exact, so addresses that differ only in case are both kept.
            val emailSet = LinkedHashSet<String>()
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            var sortOrder = "display_name COLLATE LOCALIZED ASC"
            if (limit > 0) {
                // The limit caps raw rows before empty, invalid and duplicate rows are dropped.
                // The returned list can therefore be shorter than the limit.
                sortOrder = "$sortOrder LIMIT 0,$limit"
            }
            if (queryStr != null) {
                val filter = "%$queryStr%"
                selection = "display_name like ? OR data1 like ?"
                selectionArgs = arrayOf(filter, filter)
            }
            val contentResolver = MailApplication.getInstance().contentResolver
            val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, arrayOf(
                "_id", "display_name", "data1"), selection, selectionArgs, sortOrder)
            cursor?.use {
                it.forEachRow { cursorAt ->
                    val id = cursorAt.getLong(cursorAt.getColumnIndex("_id"))
                    val name = cursorAt.getString(cursorAt.getColumnIndex("display_name"))
                    val email = cursorAt.getString(cursorAt.getColumnIndex("data1"))
                    if (TextUtils.isEmpty(email)) {
                        return@forEachRow
                    }
                    if (TextUtils.isEmpty(name)) {
                        return@forEachRow
                    }
                    val address = LocalAddressItem(name, email)
                    // One contact address can appear on several rows, so the set stops the same
                    // e-mail from being added twice.
                    if (address.validateEmail() && !emailSet.contains(email)) {
                        list.add(address)
                        emailSet.add(email)
                    }
                }
            }
            return list
        }
    }
}
