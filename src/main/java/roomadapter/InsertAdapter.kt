package roomadapter

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import entity.DaumAddress

/**
 * Row inserts of the address database's DAOs, by kind: 7 stores a DAUM_ADDRESS row (replacing a
 * row of the same id). Kind 9 is the SENT_ADDRESS insert of SentAddressDao, whose columns nothing
 * in the program names; it throws if used.
 */
class InsertAdapter(private val dao: Any, database: RoomDatabase, private val kind: Int) : EntityInsertionAdapter<Any>(database) {

    override fun createQuery(): String = when (kind) {
        7 -> "INSERT OR REPLACE INTO `DAUM_ADDRESS` (`id`,`account_id`,`address_id`,`name`,`jaso`,`email`,`regdate`,`address_type`) " +
            "VALUES (?,?,?,?,?,?,?,?)"
        else -> throw IllegalStateException("unknown insert kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        when (kind) {
            7 -> bindAddress(statement, entity as DaumAddress, 1)
            else -> throw IllegalStateException("unknown insert kind $kind")
        }
    }

    companion object {
        /**
         * Binds the eight DAUM_ADDRESS columns from index start on, in table order.
         */
        @JvmStatic
        fun bindAddress(statement: SupportSQLiteStatement, address: DaumAddress, start: Int) {
            val id = address.id
            if (id == null) statement.bindNull(start) else statement.bindLong(start, id)
            statement.bindLong(start + 1, address.accountId)
            statement.bindLong(start + 2, address.addressId)
            bindText(statement, start + 3, address.name)
            bindText(statement, start + 4, address.jaso)
            bindText(statement, start + 5, address.email)
            statement.bindLong(start + 6, address.regDate)
            bindText(statement, start + 7, address.typeName)
        }

        private fun bindText(statement: SupportSQLiteStatement, index: Int, value: String?) {
            if (value == null) statement.bindNull(index) else statement.bindString(index, value)
        }
    }
}
