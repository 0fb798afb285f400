package app.mail.sync5

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * The shared statements of the address database's group DAO (ConstraintTrackers built on the
 * database). Kind 0 deletes every group of an account (ConstraintTrackers.deleteByAccountId binds
 * the account id); the DAO's second statement (kind 1) is prepared with it but nothing in the
 * DAO runs it, so its query is not known.
 */
class ConstraintCallbackAdapter(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        0 -> "DELETE FROM DAUM_ADDRESS_GROUP WHERE account_id = ?"
        else -> throw IllegalStateException("unknown kind $kind")
    }
}
