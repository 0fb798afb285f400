/*
 * Builds and binds Room's update statement for an address row: InsertAdapter.bindAddress supplies
 * the eight SET values, then the row's own id fills the WHERE clause.
 */
package roomadapter

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import entity.DaumAddress

/**
 * Row updates of the address database, by kind: kind 1 writes a DAUM_ADDRESS row over the row of
 * the same id.
 */
class PasswordToggleController(private val dao: Any, database: RoomDatabase, private val kind: Int) :
    EntityDeletionOrUpdateAdapter<Any>(database) {

    override fun createQuery(): String = when (kind) {
        // With OR ABORT, a constraint failure (for example, setting an id that another row already
        // holds) aborts only this statement and undoes its changes.
        1 -> "UPDATE OR ABORT `DAUM_ADDRESS` SET `id` = ?,`account_id` = ?,`address_id` = ?,`name` = ?,`jaso` = ?,`email` = ?," +
            "`regdate` = ?,`address_type` = ? WHERE `id` = ?"
        else -> throw IllegalStateException("unknown update kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        when (kind) {
            1 -> {
                val address = entity as DaumAddress
                // Indices 1 to 8 take the new values in table order, and index 9 is the WHERE id.
                // A null id binds NULL, which matches no row, so nothing is updated.
                InsertAdapter.bindAddress(statement, address, 1)
                val id = address.id
                if (id == null) statement.bindNull(9) else statement.bindLong(9, id)
            }
            else -> throw IllegalStateException("unknown update kind $kind")
        }
    }
}
