/*
 * Stores and searches recently used mail addresses in the local RECENT_CONTACT table and, for
 * accounts whose isIncomingCinnamon is true, exchanges them with a server through
 * ApiClient.callApi. Reads in getSource, findItems, hasItem and indexOfAddress go straight to the
 * database through MailDao.instance with the application context. Writes in sync and saveAddresses
 * group incoming RecentAddressItem values by account id, replace that account's rows and stamp the
 * account setting under the RECENT_ADDRESS label with the sync time. loadFolders reads that stamp
 * back to build the start time of its server request.
 */
package addressbook

import android.util.Log
import android.content.Context
import app.api.ApiClient
import cinnamon.api.CinnamonCallCoroutine
import app.dao.MailDao
import app.folder.TimeZoneRefresher
import app.folder.DateFormats
import app.folder.RxHelper
import app.mail.sync3.SelectionArgs
import app.mail.util.MailUtils
import app.paging.ApiCallLambda
import app.ui.Logger2
import app.ui.MailStringUtils
import mail.address.AddressSource
import net.daum.android.mail.addressbook.model.AbstractAddressItem
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.backend.model.contacts.recent.RecentContactsResponseModel
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils
import kotlin.jvm.internal.Ref
import io.reactivex.Maybe
import java.io.IOException
import java.util.Date

class RecentAddressDao : AddressDataSource, AccountDataSource {

    override fun getType(): AddressSource = AddressSource.RECENT_ADDRESS

    override fun getSource(): Maybe<List<AddressItem>> {
        // Runs the query on subscription, on the schedulers the composed transformer supplies.
        // Rows the mapper turns into null are dropped, so the list can be shorter than the table.
        val source: Maybe<List<AddressItem>> = Maybe.create<List<AddressItem>> { emitter ->
            // Every stored recent contact, newest first.
            val dao = MailDao.instance
            val list = ArrayList<AddressItem>()
            dao.query(dao.getReadableDatabase(MailUtils.getApplication().applicationContext), "RECENT_CONTACT", null, null, null, "regdate DESC").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        MailDao.recentAddressFromCursor(cursor)?.let { list.add(it) }
                    } while (cursor.moveToNext())
                }
            }
            emitter.onSuccess(list)
        }.compose(RxHelper.applyScheudlerMaybe())
        return source
    }

    @Throws(IOException::class)
    override fun loadFolders(account: Account): ArrayList<RecentAddressItem> {
        // The stored sync stamp is parsed into a Date and reformatted as an RFC 822 string. That
        // string is the start time passed to the request with code 16.
        val lastAddressSync = account.settings.getLastAddressSync(getType().label)
        val lastSync = DateFormats.parseDate(lastAddressSync)
        val startTime = DateFormats.formatLocked(DateFormats.rfc822Format, TimeZoneRefresher(5), lastSync.time)
        // A null response counts as an empty list, so nothing new gives an empty result rather
        // than an error. Each model becomes a RecentAddressItem tied to this account's id.
        val response: Iterable<RecentContactsResponseModel> = (ApiClient.callApi(account, CinnamonCallCoroutine(16, account, startTime)::runCall as Function3<*, *, *, *>) as List<RecentContactsResponseModel>?).orEmpty()
        return response.mapTo(ArrayList()) { responseModel ->
            RecentAddressItem(account.getId(), responseModel)
        }
    }

    override fun sync(context: Context, account: Account, list: List<AddressItem?>) {
        // Groups items by account id. The LinkedHashMap keeps accounts in first-seen order, and
        // null entries or other AddressItem types are skipped.
        val accountItems: MutableMap<Long, ArrayList<RecentAddressItem>> = LinkedHashMap()
        for (item in list) {
            if (item is RecentAddressItem) {
                val accountId: Long = item.accountId
                var accountList = accountItems[accountId]
                if (accountList == null) {
                    accountList = ArrayList()
                    accountItems[accountId] = accountList
                }
                accountList.add(item)
            }
        }
        for ((accountId, values) in accountItems) {
            val dao = MailDao.instance
            // Deleting before saving leaves the table holding exactly this batch for the account.
            // Accounts absent from the list keep their rows.
            dao.deleteRecentAddressesByAccount(MailUtils.getApplication().applicationContext, accountId)
            dao.saveRecentAddresses(MailUtils.getApplication().applicationContext, accountId, values)
            // An account id the manager does not know still has its rows replaced above; only the
            // sync stamp is skipped.
            val realAccount: Account = MailUtils.getAccountManager().getAccountById(accountId) ?: continue
            val syncTime = Date().time
            realAccount.settings.setLastAddressSync(
                getType().label,
                DateFormats.formatLocked(DateFormats.compactDateTimeFormat, TimeZoneRefresher(6), syncTime),
            )
        }
    }

    /**
     * Counts through a shared IntRef that starts at 0. Each stored row that matches both name and
     * email goes either to RecentAddressSizeAccumulator with its account, when that account exists
     * and isIncomingCinnamon, or to RecentAddressSizeCounter otherwise. The result is whatever
     * those callables leave in the ref, and it is 0 when no row matches or the query throws before
     * reading a row.
     */
    override fun indexOfAddress(addressItem: AddressItem): Int {
        val size = Ref.IntRef()
        val dao = MailDao.instance
        val applicationContext = MailUtils.getApplication().applicationContext
        val name = addressItem.getName()
        val email = addressItem.getEmail()
        val database = dao.getReadableDatabase(applicationContext)
        val recentAddressItems = ArrayList<RecentAddressItem>()
        try {
            val selectionArgs = SelectionArgs(1)
            selectionArgs.add(name)
            selectionArgs.add(email)
            dao.query(database, "RECENT_CONTACT", null, "name=? AND email=?", selectionArgs.toArray(), null).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val item = MailDao.recentAddressFromCursor(cursor)
                        if (item != null) {
                            recentAddressItems.add(item)
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            // Query errors are logged, not rethrown. Rows read before the failure are still passed
            // on below.
            Logger2.error("RecentAddressDAO", "hasRecentAddress", e)
        }
        for (recentAddressItem in recentAddressItems) {
            val item: AbstractAddressItem = recentAddressItem
            Logger2.printLog(Log.INFO, "SentAddressRepository", "[recent contact] delete item $item")
            val ifCinnamon = RecentAddressSizeAccumulator(size)
            val otherwise = RecentAddressSizeCounter(size)
            if (item is RecentAddressItem) {
                val realAccount: Account? = MailUtils.getAccountManager().getAccountById(item.accountId)
                if (realAccount != null && realAccount.isIncomingCinnamon) {
                    ifCinnamon.invoke(realAccount, item)
                    continue
                }
                otherwise.invoke(item)
            }
        }
        return size.element
    }

    /**
     * Matches the keyword as a substring of the email column, or of the jaso column compared
     * against MailStringUtils.normalizeHangul(keyword). An empty keyword matches any row whose
     * email or jaso is not null. LIMIT applies in SQL before duplicates are removed, so fewer than
     * maxCount items can come back: with maxCount 3 and rows A, A, B the result is A, B.
     */
    override fun findItems(maxCount: Int, keyword: String): ArrayList<AddressItem> {
        val dao = MailDao.instance
        val applicationContext = MailUtils.getApplication().applicationContext
        val keys = HashSet<String>()
        val list = ArrayList<AddressItem>()
        dao.rawQuery2(
            dao.getReadableDatabase(applicationContext),
            "SELECT name,email,jaso,regdate,account_id,address_id FROM RECENT_CONTACT WHERE (email like ? OR jaso like ?) ORDER BY regdate COLLATE LOCALIZED DESC LIMIT 0,?",
            arrayOf(CommonUtils.concatThree("%", keyword, "%"), "%" + MailStringUtils.normalizeHangul(keyword) + "%", maxCount.toString()),
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val item: AddressItem? = MailDao.recentAddressFromCursor(cursor)
                    if (item != null) {
                        // Skips entries with the same name and address.
                        val key = item.getName() + "_" + item.getEmail()
                        // Rows arrive newest first, so the newest copy of each name and address
                        // pair is the one kept.
                        if (!keys.contains(key)) {
                            list.add(item)
                            keys.add(key)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        return list
    }

    /**
     * Looks up by email across the whole table and returns true when count(1) is above 0. A query
     * error is logged and reported as false.
     */
    override fun hasItem(accountId: Long, email: String): Boolean {
        val dao = MailDao.instance
        val database = dao.getReadableDatabase(MailUtils.getApplication().applicationContext)
        try {
            val columns = arrayOf("count(1)")
            val selectionArgs = SelectionArgs(1)
            selectionArgs.add(email)
            dao.query(database, "RECENT_CONTACT", columns, "email=?", selectionArgs.toArray(), null).use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0
                }
            }
        } catch (e: Exception) {
            Logger2.error("RecentAddressDAO", "hasRecentAddress", e)
        }
        return false
    }

    /**
     * Groups RecentAddressItem values by account id the same way sync does. Server-backed accounts
     * then store the server's returned list, and other accounts store local copies.
     */
    override fun saveAddresses(addressItemList: List<AddressItem?>) {
        val accountItems: MutableMap<Long, ArrayList<RecentAddressItem>> = LinkedHashMap()
        for (item in addressItemList) {
            if (item is RecentAddressItem) {
                val accountId: Long = item.accountId
                var list = accountItems[accountId]
                if (list == null) {
                    list = ArrayList()
                    accountItems[accountId] = list
                }
                list.add(item)
            }
        }
        for ((accountId, contentValuesItems) in accountItems) {
            val realAccount: Account? = MailUtils.getAccountManager().getAccountById(accountId)
            val recentValues: ArrayList<RecentAddressItem>
            if (realAccount != null && realAccount.isIncomingCinnamon) {
                // The time is taken before the request, so the stored stamp marks the moment just
                // before the upload.
                val syncTime = Date().time
                // Sends this account's items with request code 6. A null response is treated as
                // empty, and the mapped models become the account's new local rows.
                @Suppress("UNCHECKED_CAST")
                val response = ApiClient.callApi(
                    realAccount,
                    ApiCallLambda(
                        6,
                        contentValuesItems,
                        realAccount,
                    ) as Function3<*, *, *, *>,
                ) as List<RecentContactsResponseModel>?
                val responseCache: Iterable<RecentContactsResponseModel> = response ?: emptyList()
                recentValues = responseCache.mapTo(ArrayList()) { responseModel ->
                    RecentAddressItem(accountId, responseModel)
                }
                realAccount.settings.setLastAddressSync(
                    getType().label,
                    DateFormats.formatLocked(DateFormats.compactDateTimeFormat, TimeZoneRefresher(6), syncTime),
                )
                // Local rows are removed only after the response is mapped. The server's list is
                // saved in their place at the end of the loop.
                MailDao.instance.deleteRecentAddressesByAccount(MailUtils.getApplication().applicationContext, accountId)
                // A follow-up request from syncTime runs unless the server returned exactly 30
                // items or more items than were sent. Example: 5 sent and 3 returned gives 3 != 30
                // and 5 >= 3, so it runs; 5 sent and 12 returned skips it.
                if (recentValues.size != 30 && contentValuesItems.size >= recentValues.size) {
                    val startTime = DateFormats.formatLocked(DateFormats.rfc822Format, TimeZoneRefresher(5), syncTime)
                    val list: Iterable<RecentContactsResponseModel> = (ApiClient.callApi(realAccount, CinnamonCallCoroutine(16, realAccount, startTime)::runCall as Function3<*, *, *, *>) as List<RecentContactsResponseModel>?).orEmpty()
                    // The result of this request is not used.
                    val recentAddressResponse = list
                        .mapTo(ArrayList()) { responseModel ->
                            RecentAddressItem(accountId, responseModel)
                        }
                }
            } else {
                // Accounts that are unknown or not isIncomingCinnamon keep only the name, email
                // and registration date of each item, with both leading numeric constructor
                // arguments set to 0. Existing rows are not deleted first in this branch.
                recentValues = ArrayList(contentValuesItems.size)
                for (item in contentValuesItems) {
                    val normalItem = RecentAddressItem(0L, 0L, item.getName(), item.getEmail(), regDate = item.getRegDate())
                    recentValues.add(normalItem)
                }
            }
            // Both branches end here, with the account id passed separately from the items.
            MailDao.instance.saveRecentAddresses(MailUtils.getApplication().applicationContext, accountId, recentValues)
        }
    }
}
