/*
 * Writes the address book's group membership table through Room's low-level pieces: an insertion
 * adapter that binds one entity into an INSERT OR REPLACE, and one shared delete statement that
 * clears an account's rows. Each public method first checks that it is not inside a suspending
 * transaction, then runs its single write in a transaction of its own. No reads happen here.
 */
package net.daum.android.mail.addressbook.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import entity.DaumGroupMap

/**
 * DAO of DAUM_ADDRESS_GROUP_MAP, the group membership of the address book: one row per member
 * (address_id) of a group (group_id) of an account.
 */
class GroupMapDao(private val database: RoomDatabase) {

    /**
     * INSERT OR REPLACE means a row that collides with an existing key replaces it instead of
     * failing the insert.
     */
    private val insertAdapter = object : EntityInsertionAdapter<DaumGroupMap>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `DAUM_ADDRESS_GROUP_MAP` (`id`,`account_id`,`group_id`,`address_id`) VALUES (?,?,?,?)"

        // Bind indexes follow the column list of the query: 1 id (NULL when unset), 2 account_id,
        // 3 group_id, 4 address_id, which takes childId.
        override fun bind(statement: SupportSQLiteStatement, entity: DaumGroupMap) {
            val id = entity.id
            if (id == null) statement.bindNull(1) else statement.bindLong(1, id)
            statement.bindLong(2, entity.accountId)
            statement.bindLong(3, entity.groupId)
            statement.bindLong(4, entity.childId)
        }
    }

    /**
     * A SharedSQLiteStatement is compiled once and reused, so each acquire must be paired with a
     * release.
     */
    private val deleteByAccountStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM DAUM_ADDRESS_GROUP_MAP WHERE account_id = ?"
    }

    /**
     * Removes every membership row of the account; an account with no rows simply deletes zero.
     */
    fun deleteByAccountId(accountId: Long) {
        database.assertNotSuspendingTransaction()
        val statement = deleteByAccountStatement.acquire()
        statement.bindLong(1, accountId)
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            deleteByAccountStatement.release(statement)
        }
    }

    /**
     * Inserts or replaces one membership row in its own transaction.
     */
    fun insertMap(map: DaumGroupMap) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(map)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
