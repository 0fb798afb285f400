/*
 * Reads and writes DAUM_ADDRESS rows through Room and also serves as an RxJava Completable source
 * that starts a silent attachment download. The five untyped slots are cast at each use: database
 * to RoomDatabase for every query and write (or to Attachment in subscribe), cache and lock to
 * SharedSQLiteStatement, and insertAdapter to EntityInsertionAdapter. Writes follow one order:
 * assert that no suspending transaction is open, acquire and bind, begin a transaction, execute,
 * mark it successful, then end it and release in finally. Reads acquire a RoomSQLiteQuery, map
 * each cursor row to a DaumAddress, then close the cursor and release the query in finally. The
 * slots must be filled before a method runs, or its cast fails.
 */
package app.mail.sync5

import entity.DaumAddress
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import app.attachment.Attachment
import app.folder.sync.CinnamonSyncTask
import mail.util.MailUtils
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.EntityInsertionAdapter

// The five slots hold different objects depending on which of the methods below is used.
class MailSessionStore : CompletableOnSubscribe {
    /**
     * Cast to RoomDatabase by every query and write, and to Attachment by subscribe, so one
     * instance cannot do both.
     */
    @JvmField var database: Any? = null
    /**
     * Read only by insertAddress, as an EntityInsertionAdapter<DaumAddress>.
     */
    @JvmField var insertAdapter: Any? = null
    @JvmField var transaction: Any? = null
    /**
     * Acquired as the shared update statement in updateSessionTimestamp.
     */
    @JvmField var lock: Any? = null
    /**
     * Acquired as the shared statement that deleteById runs.
     */
    @JvmField var cache: Any? = null


    /**
     * database must hold the Attachment; this store and the emitter are handed to the sync task.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        MailUtils.getDefaultInstance().silentDownloadAttachment(
            database as Attachment,
            CinnamonSyncTask(this, emitter)
        )
    }

    /**
     * Runs the statement held in cache with paramInt bound to its first placeholder, inside one
     * transaction. The finally block ends the transaction and releases the statement even when
     * execution throws, so the shared statement can be acquired again later.
     */
    fun deleteById(paramInt: Long) {
        (database as RoomDatabase).assertNotSuspendingTransaction()
        // acquire hands out the shared compiled statement, so it must be paired with release, as
        // the finally block does.
        val localSupportSQLiteStatement: SupportSQLiteStatement = (cache as SharedSQLiteStatement).acquire()
        localSupportSQLiteStatement.bindLong(1, paramInt)
        (database as RoomDatabase).beginTransaction()
        try {
            localSupportSQLiteStatement.executeUpdateDelete()
            (database as RoomDatabase).setTransactionSuccessful()
            return
        } finally {
            (database as RoomDatabase).endTransaction()
            (cache as SharedSQLiteStatement).release(localSupportSQLiteStatement)
        }
    }

    /**
     * Binds timestamp to placeholder 1 and sessionId to placeholder 2, so the statement in lock
     * must take its arguments in that order; updateSessionTimestamp(7, 1000) binds 1000 first and
     * 7 second.
     */
    fun updateSessionTimestamp(sessionId: Long, timestamp: Long) {
        (database as RoomDatabase).assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = (lock as SharedSQLiteStatement).acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId)
        (database as RoomDatabase).beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            (database as RoomDatabase).setTransactionSuccessful()
        } finally {
            (database as RoomDatabase).endTransaction()
            (lock as SharedSQLiteStatement).release(_stmt)
        }
    }

    /**
     * setTransactionSuccessful() is skipped when insert(address) throws, while endTransaction() always runs.
     */
    fun insertAddress(address: DaumAddress) {
        (database as RoomDatabase).assertNotSuspendingTransaction()
        (database as RoomDatabase).beginTransaction()
        try {
            (insertAdapter as EntityInsertionAdapter<DaumAddress>).insert(address)
            (database as RoomDatabase).setTransactionSuccessful()
            return
        } finally {
            (database as RoomDatabase).endTransaction()
        }
    }

    /**
     * Returns rows whose name, email or jaso contains query, sorted by name with the localized
     * collation and capped at limit. With query "kim" and limit 20, "kim" fills placeholders 1 to
     * 3 and 20 fills placeholder 4.
     */
    fun searchAddresses(limit: Int, query: String?): ArrayList<DaumAddress> {
        val _sql = ("SELECT * from DAUM_ADDRESS WHERE name like '%' || ? || '%'" +
                " or email like '%' || ? || '%'"
                + " or jaso like '%' || ? || '%' ORDER BY name COLLATE LOCALIZED ASC LIMIT 0, ? ")
        // The 4 is the placeholder count: three LIKE patterns plus the limit.
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
        // A null query binds NULL. In SQLite, '%' || NULL is NULL, so every LIKE is NULL and the
        // list comes back empty.
        if (query == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, query)
        }
        _argIndex = 2
        if (query == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, query)
        }
        _argIndex = 3
        if (query == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, query)
        }
        _argIndex = 4
        // LIMIT 0, ? means offset 0 and row count limit; in SQLite a negative limit removes the
        // cap.
        _statement.bindLong(_argIndex, limit.toLong())
        (database as RoomDatabase).assertNotSuspendingTransaction()
        // Runs the query with no cancellation signal.
        val _cursor = androidx.room.util.query(database as RoomDatabase, _statement, false, null)
        try {
            // Each lookup throws if the result lacks that column, so a schema change shows up
            // before any row is read.
            val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfAccountId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "account_id")
            val _cursorIndexOfAddressId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "address_id")
            val _cursorIndexOfName: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfJaso: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "jaso")
            val _cursorIndexOfEmail: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "email")
            val _cursorIndexOfRegdate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "regdate")
            val _cursorIndexOfAddressType: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "address_type")
            // Sized to the cursor's row count, so the list never grows while filling.
            val _result: ArrayList<DaumAddress> = ArrayList<DaumAddress>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: DaumAddress
                // id, name, jaso, email and address_type are checked for NULL and kept as null.
                // account_id, address_id and regdate are read directly as longs.
                val _tmpId: Long?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                }
                val _tmpAccountId: Long
                _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId)
                val _tmpAddressId: Long
                _tmpAddressId = _cursor.getLong(_cursorIndexOfAddressId)
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpJaso: String?
                if (_cursor.isNull(_cursorIndexOfJaso)) {
                    _tmpJaso = null
                } else {
                    _tmpJaso = _cursor.getString(_cursorIndexOfJaso)
                }
                val _tmpEmail: String?
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail)
                }
                val _tmpRegdate: Long
                _tmpRegdate = _cursor.getLong(_cursorIndexOfRegdate)
                val _tmpAddressType: String?
                if (_cursor.isNull(_cursorIndexOfAddressType)) {
                    _tmpAddressType = null
                } else {
                    _tmpAddressType = _cursor.getString(_cursorIndexOfAddressType)
                }
                _item = DaumAddress(_tmpId, _tmpAccountId, _tmpAddressId, _tmpName, _tmpJaso,
                    _tmpEmail, _tmpRegdate, _tmpAddressType)
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed before the query is released, and both happen even when mapping
            // throws.
            _cursor.close()
            _statement.release()
        }
    }

    /** Every DAUM_ADDRESS row (the address DAO's whole table), mapped as searchAddresses maps them. */
    val all: List<DaumAddress>
        get() {
            // Takes no arguments, hence 0 placeholders. Each access runs a fresh query and builds
            // a new list.
            val statement = RoomSQLiteQuery.acquire("SELECT * from DAUM_ADDRESS", 0)
            (database as RoomDatabase).assertNotSuspendingTransaction()
            val cursor = androidx.room.util.query(database as RoomDatabase, statement, false, null)
            try {
                val id = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
                val accountId = androidx.room.util.getColumnIndexOrThrow(cursor, "account_id")
                val addressId = androidx.room.util.getColumnIndexOrThrow(cursor, "address_id")
                val name = androidx.room.util.getColumnIndexOrThrow(cursor, "name")
                val jaso = androidx.room.util.getColumnIndexOrThrow(cursor, "jaso")
                val email = androidx.room.util.getColumnIndexOrThrow(cursor, "email")
                val regdate = androidx.room.util.getColumnIndexOrThrow(cursor, "regdate")
                val addressType = androidx.room.util.getColumnIndexOrThrow(cursor, "address_type")
                val result = ArrayList<DaumAddress>(cursor.count)
                while (cursor.moveToNext()) {
                    result.add(DaumAddress(
                        if (cursor.isNull(id)) null else cursor.getLong(id),
                        cursor.getLong(accountId),
                        cursor.getLong(addressId),
                        if (cursor.isNull(name)) null else cursor.getString(name),
                        if (cursor.isNull(jaso)) null else cursor.getString(jaso),
                        if (cursor.isNull(email)) null else cursor.getString(email),
                        cursor.getLong(regdate),
                        if (cursor.isNull(addressType)) null else cursor.getString(addressType)
                    ))
                }
                return result
            } finally {
                cursor.close()
                statement.release()
            }
        }
}
