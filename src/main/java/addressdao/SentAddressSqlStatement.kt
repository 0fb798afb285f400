package addressdao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * The two shared statements SentAddressDao is built with (SENT_ADDRESS). Nothing in the program
 * runs them or names the table's columns, so their queries are not known; preparing one throws.
 */
class SentAddressSqlStatement(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {

    override fun createQuery(): String = throw IllegalStateException("SENT_ADDRESS statement $kind is not known")
}
