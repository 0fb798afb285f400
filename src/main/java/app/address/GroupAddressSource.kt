/*
 * Loads the addresses of one group in one account from the Room address database and emits them as
 * a list of DaumAddressItem. The query joins addresses to groups through the map table on both
 * address and account ids, and it sorts by name with localized collation. Rows are copied into
 * DaumAddress entities and the cursor is closed before the items are built.
 */
package app.address

import app.mail.util.MailUtils
import app.media.MailBackgroundWork
import net.daum.android.mail.addressbook.model.DaumAddressItem
import entity.DaumAddress
import androidx.room.RoomSQLiteQuery
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import net.daum.android.mail.addressbook.model.AddressItem
class GroupAddressSource(
    private val accountId: Long,
    private val groupId: Long
) : MaybeOnSubscribe<List<AddressItem>> {

    override fun subscribe(addressItemMaybeEmitter: MaybeEmitter<List<AddressItem>>) {
        val context = MailUtils.getApplicationInstance().applicationContext
        val db = MailBackgroundWork.getAddressDatabase(context)
        // Without a database, only onComplete is sent, so subscribers see an empty Maybe.
        if (db != null) {
            val sql = "SELECT DAUM_ADDRESS.id as id, DAUM_ADDRESS.account_id as account_id, DAUM_ADDRESS.address_id as address_id, DAUM_ADDRESS.name as name, DAUM_ADDRESS.jaso as jaso, DAUM_ADDRESS.email as email, DAUM_ADDRESS.regdate as regdate, DAUM_ADDRESS.address_type as address_type from DAUM_ADDRESS INNER JOIN DAUM_ADDRESS_GROUP_MAP as M ON M.address_id = DAUM_ADDRESS.address_id and M.account_id = DAUM_ADDRESS.account_id INNER JOIN DAUM_ADDRESS_GROUP as G ON G.group_id == M.group_id and G.account_id = M.account_id WHERE G.group_id = ? and G.account_id = ? ORDER BY name COLLATE LOCALIZED ASC"
            val acquire = RoomSQLiteQuery.acquire(sql, 2)
            // Argument indexes follow the placeholder order in the WHERE clause: group id first,
            // account id second.
            acquire.bindLong(1, this.groupId)
            acquire.bindLong(2, accountId)
            db.assertNotSuspendingTransaction()
            val query = androidx.room.util.query(db, acquire, false, null)

            val addresses: ArrayList<DaumAddress>
            try {
                addresses = ArrayList(query.count)
                while (query.moveToNext()) {
                    // Column indexes match the order of the SELECT list, so changing that list
                    // means changing every index here.
                    val id = if (query.isNull(0)) null else query.getLong(0)
                    // This local shadows the accountId property only inside the loop; the bind
                    // above used the property.
                    val accountId = query.getLong(1)
                    val addressId = query.getLong(2)
                    val name = if (query.isNull(3)) null else query.getString(3)
                    val jaso = if (query.isNull(4)) null else query.getString(4)
                    val email = if (query.isNull(5)) null else query.getString(5)
                    val regdate = query.getLong(6)
                    val type = if (query.isNull(7)) null else query.getString(7)
                    addresses.add(DaumAddress(id, accountId, addressId, name, jaso, email, regdate, type))
                }
            } finally {
                // Runs even if reading a row throws, so the cursor is closed and the query object
                // goes back to Room's pool.
                query.close()
                acquire.release()
            }

            val result = ArrayList<DaumAddressItem>(addresses.size)
            for (address in addresses) {
                result.add(DaumAddressItem(address))
            }
            addressItemMaybeEmitter.onSuccess(result)
        }
        // After onSuccess the Maybe has already terminated, so this onComplete only has an effect
        // when there is no database.
        addressItemMaybeEmitter.onComplete()
    }
}
