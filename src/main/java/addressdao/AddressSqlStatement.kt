package addressdao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * Shared statements of the address DAO (MailSessionStore as the address database builds it).
 * Kind 0 deletes every address of an account (deleteById binds the account id); kind 1 deletes
 * one address (updateSessionTimestamp binds the address id, then the account id).
 */
class AddressSqlStatement(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {

    override fun createQuery(): String = when (kind) {
        0 -> "DELETE FROM DAUM_ADDRESS WHERE account_id = ?"
        1 -> "DELETE FROM DAUM_ADDRESS WHERE address_id = ? AND account_id = ?"
        else -> throw IllegalStateException("unknown statement kind $kind")
    }
}
