/*
 * Keeps the Daum server address book for each account in a local Room database and serves the
 * DAUM_ADDRESS source from it. loadFolders fetches the server data, parses it into group and
 * address items, and refreshes cache and nonRemovableIds. sync then replaces the account's rows
 * with those items. getSource, findItems and hasItem read only the database. saveAddresses and
 * indexOfAddress call the server for single items.
 */
package addressbook

import account.AccountManager2
import android.content.Context
import android.util.Log
import app.paging.ApiCallLambda
import app.folder.DateFormats
import app.folder.RxHelper
import app.folder.TimeZoneRefresher
import app.ui.Logger2
import app.view.animation.maskEmail
import cinnamon.api.CinnamonClient
import com.google.gson.Gson
import entity.DaumAddress
import entity.DaumGroupMap
import io.reactivex.Maybe
import java.io.IOException
import java.net.URLDecoder
import java.util.Date
import mail.address.AddressSource
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase
import app.media.MailBackgroundWork
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddress
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddressGroup
import android.text.TextUtils
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddressbookData
import net.daum.android.mail.legacy.model.Account
import org.json.JSONException
import org.json.JSONObject
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

/**
 * Groups and plain addresses share the AddressItem type. Each DaumGroupAddressItem carries its
 * member ids, and sync stores them as separate group-map rows.
 */
class DaumAddressRepository : AccountDataSource, AddressDataSource {
    private val gson = Gson()

    /**
     * Keyed by e-mail, so a later write replaces an earlier one. loadFolders caches groups before
     * addresses. A group whose first member is a@x is therefore replaced by that member's own
     * address item, which has the same key.
     */
    private val cache = LinkedHashMap<String, AddressItem>()

    /**
     * Per account, the ids of the server's duplicated entries (its DuplicatedList), which the
     * address list offers no delete for. Filled by loadFolders.
     */
    val nonRemovableIds = HashMap<Long, Set<Long>>()

    /**
     * Passes account.id to the address, group and group-map deletes, then inserts each item in
     * turn. A failed insert is logged, and the stored last-sync value for this source is reset
     * through setAsDefaultLastAddressSync. That value is what loadFolders sends to the server next
     * time. If no database is returned, nothing is changed.
     */
    override fun sync(context: Context, account: Account, addressItemList: List<AddressItem>) {
        val applicationContext = MailApplication.getInstance().applicationContext
        val db = MailBackgroundWork.getAddressDatabase(applicationContext)
        if (db != null) {
            db.addressDao().deleteById(account.id)
            db.groupDao().deleteByAccountId(account.id)
            db.groupMapDao().deleteByAccountId(account.id)
            for (item in addressItemList) {
                if (item is DaumGroupAddressItem) {
                    try {
                        db.groupDao().insertGroup(item.daumGroupAddress)
                        if (MailApplication.debugForceLog) {
                            Logger2.printLog(Log.VERBOSE, TAG, "[room] insert group $item")
                        }
                        // Each member id becomes one group-map row linking the group id to the
                        // child id for this account.
                        for (cid in item.childs) {
                            val cid_l = cid.toLong()
                            if (MailApplication.debugForceLog) {
                                Logger2.printLog(Log.VERBOSE, TAG, "     [room] child at" + item.getName() +
                                        " addMap childId:" + cid_l)
                            }
                            val groupMapDao = db.groupMapDao()
                            val accountId = account.id
                            val groupId = item.id
                            val groupMap = DaumGroupMap()
                            groupMap.id = null
                            groupMap.accountId = accountId
                            groupMap.groupId = groupId
                            groupMap.childId = cid_l
                            groupMapDao.insertMap(groupMap)
                        }
                    } catch (e: Exception) {
                        Logger2.error(TAG, "addToDatabase#DaumGroupAddressItem", e)
                        account.settings.setAsDefaultLastAddressSync(getType().getLabel())
                    }
                } else if (item is DaumAddressItem) {
                    if (MailApplication.debugForceLog) {
                        Logger2.printLog(Log.VERBOSE, TAG, "[room] item name:$item")
                    }
                    try {
                        db.addressDao().insertAddress(item.daumAddress)
                    } catch (e: Exception) {
                        Logger2.error(TAG, "addToDatabase#DaumAddressItem", e)
                        account.settings.setAsDefaultLastAddressSync(getType().getLabel())
                    }
                } else {
                    Logger2.debug(TAG, "[room] it's not acceptable class $item")
                }
            }
            Logger2.printLog(Log.INFO, TAG, "[room] " + account.email + " addToDatabase done")
        }
    }

    override fun getType(): AddressSource {
        return AddressSource.DAUM_ADDRESS
    }

    /**
     * Both DAOs are fetched when this method is called, so a missing database throws at once
     * rather than through the Maybe. Groups are emitted ahead of addresses.
     */
    override fun getSource(): Maybe<List<AddressItem>> {
            val addressDao = MailBackgroundWork.getAddressDatabase(
                    MailApplication.getInstance().applicationContext)!!.addressDao()
            val groupDao = MailBackgroundWork.getAddressDatabase(
                    MailApplication.getInstance().applicationContext)!!.groupDao()
            return Maybe.create<List<AddressItem>> { emitter ->
                val addressItems = toAddressItems(addressDao.all)
                val groupItems: MutableList<AddressItem> = ArrayList()
                for (group in groupDao.all) {
                    groupItems.add(DaumGroupAddressItem(group))
                }
                val ret: MutableList<AddressItem> = ArrayList(groupItems.size + addressItems.size)
                ret.addAll(groupItems)
                ret.addAll(addressItems)
                emitter.onSuccess(ret)
            }.compose(RxHelper.applyScheudlerMaybe())
        }

    /**
     * Only address rows are searched, so groups never appear in these results.
     */
    override fun findItems(limit: Int, keyword: String): ArrayList<AddressItem> {
        val applicationContext = MailApplication.getInstance().applicationContext
        val mailDataBaseDb = MailBackgroundWork.getAddressDatabase(applicationContext)!!.addressDao()
        return toAddressItems(mailDataBaseDb.searchAddresses(limit, keyword))
    }

    /**
     * Unlike the contacts source, this lookup is tied to one account and matches the e-mail column
     * with a plain equality. A missing database or DAO gives false.
     */
    override fun hasItem(accountId: Long, emailAddress: String): Boolean {
        val applicationContext = MailApplication.getInstance().applicationContext
        val db = MailBackgroundWork.getAddressDatabase(applicationContext)
        var count: Int? = null
        val addressDao = db?.addressDao()
        var found = false
        if (addressDao != null) {
            // Counts the stored addresses of the account that carry this e-mail
            val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM DAUM_ADDRESS WHERE account_id = ? " +
                    "and email = ?", 2)
            acquire.bindLong(1, accountId)
            if (emailAddress == null) {
                acquire.bindNull(2)
            } else {
                acquire.bindString(2, emailAddress)
            }
            (addressDao.database as RoomDatabase).assertNotSuspendingTransaction()
            val query = androidx.room.util.query(addressDao.database as RoomDatabase, acquire, false, null)
            try {
                if (query.moveToFirst() && !query.isNull(0)) {
                    count = query.getInt(0)
                }
            } finally {
                // Closes the cursor and releases the acquired query object even when reading the
                // count throws.
                query.close()
                acquire.release()
            }
            if (count != null && count > 0) {
                found = true
            }
        }
        return found
    }

    /**
     * The two branches differ only in the flag passed for in-house users. Both send the stored
     * last-sync value. An IOException from the request reaches the caller. A blank response
     * returns an empty list and leaves the stored timestamp unchanged.
     */
    @Throws(IOException::class)
    override fun loadFolders(account: Account): ArrayList<AddressItem> {
        val isInhouse: Boolean = account.isInhouseUser
        val src = if (isInhouse) {
            val lastAddressSync: String = account.settings.getLastAddressSync(getType().getLabel())
            CinnamonAPI.Address.get(account, true, lastAddressSync)
        } else {
            val lastAddressSync: String = account.settings.getLastAddressSync(getType().getLabel())
            CinnamonAPI.Address.get(account, false, lastAddressSync)
        }

        val addressItems = ArrayList<AddressItem>()
        val now = Date().time
        // The timestamp is taken after the response arrives. It is stored only once parsing
        // succeeds.
        val timeStamp: String = DateFormats.formatLocked(DateFormats.compactDateTimeFormat, TimeZoneRefresher(6), now)

        val idToAddressMap: LinkedHashMap<Long, CinnamonAddress> = LinkedHashMap()

        // A blank body is not parsed, so no state changes.
        if (src.trim().isEmpty()) return addressItems
        try {
            val data = gson.fromJson(parseAddressBookJson(src), CinnamonAddressbookData::class.java)

            if (data != null) {
                val addressList: MutableList<CinnamonAddress> = ArrayList()
                val addrList = data.addrList
                // Entries with id 0 are dropped from all three lists.
                val filter = addrList.filter { it.id != 0L }
                addressList.addAll(filter)
                val duplicatedList = data.duplicatedList
                val dc = duplicatedList.filter { it.id != 0L }
                addressList.addAll(dc)
                // Replaces the previous set for this account on every successful parse.
                nonRemovableIds[account.id] = dc.map { it.id }.toHashSet()
                val groupList = data.groupList

                for (address in addressList) {
                    // Duplicated entries are added after the normal list, so for a shared id the
                    // duplicated entry is the one mapped.
                    idToAddressMap[address.id] = address
                }

                val gc = groupList.filter { it.id != 0L }

                // Each user group with member ids resolves those ids through idToAddressMap and
                // skips ids that are not found. For ids [5, 7, 9] where only 5 and 9 are known,
                // the count is 2 and the e-mail is member 5's e-mail. childs still holds [5, 7,
                // 9].
                addressItems.addAll(gc.asSequence().filter(NON_EMPTY_GROUP)
                        .filter(USER_GROUP)
                        .map { cinnamonGroupAddress ->
                            val addrGroupItems: MutableList<AddressItem> = ArrayList()
                            for (childId in cinnamonGroupAddress.getAddrs) {
                                idToAddressMap[childId]?.let {
                                    addrGroupItems.add(toAddressItem(account, it, now))
                                }
                            }

                            // The resolved members give the group's count and representative
                            // e-mail; childs keeps every member id.
                            val groupItem = DaumGroupAddressItem(account.id, cinnamonGroupAddress.id, cinnamonGroupAddress.name,
                                    cinnamonGroupAddress.jaso, now, addrGroupItems.size.toLong(),
                                    addrGroupItems.firstOrNull()?.getEmail() ?: "", cinnamonGroupAddress.type,
                                    cinnamonGroupAddress.getAddrs)
                            groupItem
                        }
                        .filter { NAMED_ITEM(it) }
                        .onEach { groupItem -> cache[groupItem.getEmail()] = groupItem }
                        .toList()
                )

                // The plain addresses include the duplicated entries and follow all groups in the
                // returned list.
                addressItems.addAll(
                        addressList.asSequence()
                                .map { daumAddress: CinnamonAddress -> toAddressItem(account, daumAddress, now) }
                                .filter { addressItem: AddressItem? -> addressItem != null }
                                .onEach { addressItem -> cache[addressItem.getEmail()] = addressItem }
                                .toList())

                val email = account.email
                Logger2.printLog(Log.INFO, TAG,
                        "[room] " + email.maskEmail() + " parse done")

                // Stored only when data parsed to a non-null object. On a JSONException the stored
                // value is kept and an empty list is returned.
                account.settings.setLastAddressSync(getType().getLabel(), timeStamp)
            }
        } catch (e: JSONException) {
            Logger2.writeCrashReport(TAG, "src:$src", e)
            addressItems.clear()
        }
        return addressItems
    }

    /**
     * Only DaumAddressItem entries are sent, each as one add call to its own account. Items whose
     * account is not found are skipped. An exception ends the loop; it is logged and not rethrown.
     */
    override fun saveAddresses(addressItemList: List<AddressItem>) {
        try {
            val filteredList: MutableList<DaumAddressItem> = ArrayList()
            for (item in addressItemList) {
                val daumAddressItem = if (item is DaumAddressItem) item else null
                daumAddressItem?.let(filteredList::add)
            }

            for (dai in filteredList) {
                val account = AccountManager2.instance.getAccountById(dai.accountId)
                if (account == null) {
                    continue
                }
                val name = dai.getName()
                val email = dai.getEmail()
                CinnamonAPI.Address.add(account, name, email)
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "[send] Failed to add address", e)
        }

    }

    /**
     * Finds the stored row by searching up to 100 matches for the item's e-mail and comparing ids.
     * That row is then passed to the API call. The method returns 0 for other item types, an
     * unknown account, no matching row, or a null result.
     */
    override fun indexOfAddress(addressItem: AddressItem): Int {
        if (addressItem is DaumAddressItem) {
            val account = AccountManager2.instance.getAccountById(addressItem.accountId)
            if (account == null) {
                return 0
            }
            val email: String = addressItem.getEmail()

            val applicationContext = MailApplication.getInstance().applicationContext
            // Throws if the address database cannot be obtained.
            val mailDataBaseDb = MailBackgroundWork.getAddressDatabase(applicationContext)!!
            val addresses = mailDataBaseDb.addressDao().searchAddresses(100, email)

            var daumAddress: DaumAddress? = null
            for (address in addresses) {
                if (address.id == addressItem.id) {
                    daumAddress = address
                    break
                }
            }

            if (daumAddress != null) {
                val result: Int? = CinnamonClient.callApi(account, ApiCallLambda(2, daumAddress, account)) as Int?

                if (result != null) {
                    return result
                }
            }
        }
        return 0
    }

    companion object {
        private const val TAG = "DaumAddressRepository"

        /** Groups with at least one member id. */
        val NON_EMPTY_GROUP: (CinnamonAddressGroup) -> Boolean = { it.getAddrs.isNotEmpty() }

        /** Only the user's own groups (type USER, in any case) are listed. */
        val USER_GROUP: (CinnamonAddressGroup) -> Boolean = { "USER".equals(it.type, ignoreCase = true) }

        /** An item needs a non-empty name. */
        val NAMED_ITEM: (AddressItem) -> Boolean = { !TextUtils.isEmpty(it.getName()) }

        /** A server address of the account as an address-book item, registered at regDate. */
        fun toAddressItem(account: Account, address: CinnamonAddress, regDate: Long): DaumAddressItem =
                DaumAddressItem(account.id, address.id, address.name, address.email, address.jaso, regDate,
                        AddressSource.DAUM_ADDRESS)

        /**
         * Wraps each stored row as an item, in the DAO's order.
         */
        fun toAddressItems(daumAddressItems: List<DaumAddress>): ArrayList<AddressItem> {
            val items = ArrayList<AddressItem>(daumAddressItems.size)
            for (addr in daumAddressItems) {
                items.add(DaumAddressItem(addr))
            }
            return items
        }

        // Strips comment markers and entities from the raw response and returns the decoded "AddrBook" object
        @Throws(JSONException::class)
        fun parseAddressBookJson(input: String): String {
            val output = input.replace("/*", "")
                    .replace("*/", "")
                    .replace("&amp;", "&")
                    .replace("#", "")
                    .replace('\r', ' ')
                    .replace('\n', ' ')

            // Throws JSONException if the text is not a JSON object or lacks "AddrBook".
            // loadFolders catches that.
            val addressBookJson = JSONObject(output).getJSONObject("AddrBook")

            return try {
                // Decodes the whole serialized object, so a "+" anywhere in it becomes a space. If
                // decoding fails, the undecoded text is returned.
                URLDecoder.decode(addressBookJson.toString(), "UTF-8")
            } catch (e: Exception) {
                Logger2.error(TAG, "preprocess", e)
                addressBookJson.toString()
            }
        }
    }
}
