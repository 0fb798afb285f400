/*
 * Gives Room's open helper the address database schema. createAllTables runs the shared
 * CREATE_QUERIES and then writes Room's master table; dropAllTables removes every listed table
 * before the database's destructive-migration callbacks run. DatabaseLock reuses TABLES and
 * CREATE_QUERIES, so a migrated file ends with the same tables as a newly created one.
 */
package roomhelper

import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase_Impl

/**
 * Schema of the address database (daumaddress.db): the Daum address-book entries, their groups and
 * the group membership, with the column names the DAOs query. Kind 1 is the address database.
 */
class OpenHelperDelegate(private val database: DaumAddressDatabase_Impl, version: Int, private val kind: Int) :
    RoomOpenHelper.Delegate(version) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        CREATE_QUERIES.forEach { db.execSQL(it) }
        // Room stores IDENTITY_HASH in its master table and compares it on later opens to confirm
        // that the file's schema matches.
        db.execSQL(RoomMasterTable.CREATE_QUERY)
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
        database.dispatchDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        database.dispatchCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.dispatchOpen(db)
    }

    companion object {
        /** The identity hash DaumAddressDatabase_Impl opens the database with. */
        const val IDENTITY_HASH = "9b2ac08f9ea18dd7bcab6f91872a8d67"

        /**
         * There are four names here but only three CREATE_QUERIES; SENT_ADDRESS is only dropped,
         * and IF EXISTS keeps that from failing when the table is absent.
         */
        @JvmField
        val TABLES = arrayOf("DAUM_ADDRESS", "DAUM_ADDRESS_GROUP", "DAUM_ADDRESS_GROUP_MAP", "SENT_ADDRESS")

        /**
         * Each statement uses IF NOT EXISTS, so running it on a database that already has the
         * table leaves that table untouched.
         */
        @JvmField
        val CREATE_QUERIES = arrayOf(
            "CREATE TABLE IF NOT EXISTS `DAUM_ADDRESS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `account_id` INTEGER NOT NULL, " +
                "`address_id` INTEGER NOT NULL, `name` TEXT, `jaso` TEXT, `email` TEXT, `regdate` INTEGER NOT NULL, `address_type` TEXT)",
            "CREATE TABLE IF NOT EXISTS `DAUM_ADDRESS_GROUP` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `account_id` INTEGER NOT NULL, " +
                "`group_id` INTEGER NOT NULL, `name` TEXT, `jaso` TEXT, `regdate` INTEGER NOT NULL, `count` INTEGER NOT NULL, " +
                "`represent_email` TEXT, `group_type` TEXT, `childs` TEXT)",
            "CREATE TABLE IF NOT EXISTS `DAUM_ADDRESS_GROUP_MAP` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `account_id` INTEGER NOT NULL, " +
                "`group_id` INTEGER NOT NULL, `address_id` INTEGER NOT NULL)"
        )
    }
}
