package app.mail.sync5

import entity.DaumAddress
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import app.attachment.Attachment
import app.folder.sync.CinnamonSyncTask
import com.sun.mail.iap.Argument
import com.sun.mail.iap.Response
import com.sun.mail.util.ASCIIUtility
import com.sun.mail.util.BASE64DecoderStream
import com.sun.mail.util.BASE64EncoderStream
import com.sun.mail.util.MailLogger
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.Properties
import java.util.Vector
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import mail.util.MailUtils
import protocol.ProtocolConnection
import sasl.SaslClient
import sasl.SaslRegistry
import app.notify2.a1_2
import app.notify2.i0_2
import app.notify2.i1_2
import app.notify2.j0_2
import app.notify2.j1_2
import app.notify2.k0_2
import app.notify2.m0_2
import app.notify2.m1_2
import app.notify2.n1_2
import app.notify2.o1_2
import app.notify2.p1_2
import app.notify2.q0_2
import app.notify2.v1_2
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.EntityInsertionAdapter

// The five slots hold different objects depending on which of the methods below is used.
class MailSessionStore : CompletableOnSubscribe {
    var database: Any? = null
    var insertAdapter: Any? = null
    var transaction: Any? = null
    var lock: Any? = null
    var cache: Any? = null


    /**
     * Slots used: database is the ProtocolConnection, lock the MailLogger, transaction the SASL
     * Properties. Returns false only when no SASL client is made or AUTHENTICATE cannot be
     * written.
     */
    fun authenticateSasl(ss: Array<String?>?, host: String?): Boolean {
        val p: ProtocolConnection = database as ProtocolConnection
        // Holding the connection's monitor keeps other commands from interleaving with the
        // continuation exchange.
        synchronized(p) {
            val v = Vector<Response?>()
            val logger: MailLogger = lock as MailLogger
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("SASL Mechanisms:")
                // With FINE logging on, ss must be non-null or this cast throws.
                val ss1 = ss as Array<String?>
                var i = 0
                var n = ss1.size
                while (i < n) {
                    val m = ss[i]
                    logger.fine(" " + m)
                    ++i
                }
                logger.fine("")
            }
            val sc: SaslClient? =
                SaslRegistry.createClient(ss, transaction as Properties?, host)
            if (sc == null) {
                logger.fine("No SASL support")
                return false
            }
            var resp: Response? = null
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("SASL client " + "XOAUTH2")
            }
            val tag: String
            try {
                // The mechanism is always XOAUTH2, whatever ss lists; the returned tag is what
                // ends the loop below.
                tag = p.writeCommand("AUTHENTICATE " + "XOAUTH2", null as Argument?)
            } catch (lex: Exception) {
                logger.log(Level.FINE, "SASL AUTHENTICATE Exception", lex)
                return false
            }

            val os: OutputStream = p.getOutputStream()
            val bos = ByteArrayOutputStream()
            val CRLF = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())
            // Answer server continuations until the tagged reply or BYE arrives.
            do {
                try {
                    resp = p.readResponse()
                    if (resp.isContinuation()) {
                        var ba: ByteArray? = null
                        // Once the client reports completion, no further response is made and an
                        // empty line answers the continuation.
                        if (!sc.isComplete) {
                            var challenge = resp.readByteArray().getNewBytes()
                            if (challenge.size > 0) {
                                challenge = BASE64DecoderStream.decode(challenge)
                            }
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine(
                                    "SASL challenge: " +
                                            ASCIIUtility.toString(challenge, 0, challenge.size) + " :"
                                )
                            }
                            ba = sc.respond()
                        }
                        if (ba == null) {
                            logger.log(Level.INFO, "ba is null?")
                            logger.fine("SASL no response")
                            os.write(CRLF)
                            os.flush()
                            bos.reset()
                        } else {
                            var bresp: ByteArray = ba
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine(
                                    "SASL response: " +
                                            ASCIIUtility.toString(bresp, 0, bresp.size) + " :"
                                )
                            }
                            // The response is Base64-encoded and CRLF-terminated, then sent in one
                            // write; bos is reset so the next round starts empty.
                            bresp = BASE64EncoderStream.encode(bresp)
                            bos.write(bresp)
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine(
                                    "SASL response: " +
                                            ASCIIUtility.toString(bresp, 0, bresp.size) + " :"
                                )
                            }
                            bos.write(CRLF)
                            os.write(bos.toByteArray())
                            os.flush()
                            bos.reset()
                        }
                    } else {
                        // Only the reply tagged with our tag, or a BYE, ends the exchange; other
                        // untagged lines are kept for the handlers.
                        if (resp.isTagged() && resp.getTag().equals(tag)) {
                            break
                        }
                        if (resp.isBYE()) {
                            break
                        }
                        v.addElement(resp)
                    }
                } catch (ioex: Exception) {
                    logger.log(Level.FINE, "SASL Exception", ioex)
                    // A read or write failure becomes a synthetic BYE, so handleResult and
                    // handleBye below still get a response.
                    resp = Response.byeResponse(ioex)
                    break
                }
            } while (true)
            if (sc.isComplete && !sc.isComplete) {
                throw IllegalStateException()
            } else {
                // Collected untagged responses go to the handlers first, then the final response
                // goes to handleResult and handleBye.
                val responses = arrayOfNulls<Response>(v.size)
                v.copyInto(responses)
                p.notifyResponseHandlers(responses)
                p.handleResult(resp)
                p.handleBye(resp)
            }
            return true

        }
    }

    /**
     * Here database is timestamp, insertAdapter type, transaction app, lock device, and cache is
     * optional. All missing names go into one message, e.g. "Missing required properties:
     * timestamp device". A slot of another type throws ClassCastException instead.
     */
    fun buildEvent(): i0_2 {
        var missing = ""
        if ((database as Long?) == null) {
            missing += " timestamp"
        }
        if ((insertAdapter as String?) == null) {
            missing += " type"
        }
        if ((transaction as n1_2?) == null) {
            missing += " app"
        }
        if ((lock as o1_2?) == null) {
            missing += " device"
        }
        if (!missing.isEmpty()) {
            throw java.lang.IllegalStateException("Missing required properties:" + missing)
        }
        return i0_2(
            database as Long,
            insertAdapter as String,
            transaction as n1_2,
            lock as o1_2,
            cache as p1_2?
        )
    }

    /**
     * Only execution (database) and uiOrientation (cache) are required; the other three may be
     * null.
     */
    fun buildExecution(): j0_2 {
        var missing = ""
        if ((database as m1_2?) == null) {
            missing += " execution"
        }
        if ((cache as Int?) == null) {
            missing += " uiOrientation"
        }
        if (!missing.isEmpty()) {
            throw java.lang.IllegalStateException("Missing required properties:" + missing)
        }
        return j0_2(
            database as m1_2,
            insertAdapter as v1_2?,
            transaction as v1_2?,
            lock as Boolean?,
            cache as Int?
        )
    }

    /**
     * signal (lock) and binaries (cache) are required; database, insertAdapter and transaction may
     * be null.
     */
    fun buildSignal(): k0_2 {
        var missing = ""
        if ((lock as j1_2?) == null) {
            missing += " signal"
        }
        if ((cache as v1_2?) == null) {
            missing += " binaries"
        }
        if (!missing.isEmpty()) {
            throw java.lang.IllegalStateException("Missing required properties:" + missing)
        }
        return k0_2(
            database as v1_2?,
            insertAdapter as i1_2?,
            transaction as a1_2?,
            lock as j1_2,
            cache as v1_2
        )
    }

    /**
     * type (database), frames (transaction) and overflowCount (cache) are required; insertAdapter
     * and lock may be null.
     */
    fun buildException(): m0_2 {
        var missing = ""
        if ((database as String?) == null) {
            missing += " type"
        }
        if ((transaction as v1_2?) == null) {
            missing += " frames"
        }
        if ((cache as Int?) == null) {
            missing += " overflowCount"
        }
        if (!missing.isEmpty()) {
            throw java.lang.IllegalStateException("Missing required properties:" + missing)
        }
        return m0_2(
            database as String,
            insertAdapter as String?,
            transaction as v1_2,
            lock as i1_2?,
            cache as Int
        )
    }

    /**
     * pc (database), symbol (insertAdapter), offset (lock) and importance (cache) must be set;
     * transaction may be null.
     */
    fun buildStackFrame(): q0_2 {
        var missing = ""
        if ((database as Long?) == null) {
            missing += " pc"
        }
        if ((insertAdapter as String?) == null) {
            missing += " symbol"
        }
        if ((lock as Long?) == null) {
            missing += " offset"
        }
        if ((cache as Int?) == null) {
            missing += " importance"
        }
        if (!missing.isEmpty()) {
            throw java.lang.IllegalStateException("Missing required properties:" + missing)
        }
        return q0_2(
            database as Long,
            insertAdapter as String,
            transaction as String?,
            lock as Long?,
            cache as Int?
        )
    }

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
     * cache must hold the statement source; the statement goes back to it in finally, and n() runs
     * only when r() returns normally.
     */
    fun deleteById(paramInt: Long) {
        (database as RoomDatabase).assertNotSuspendingTransaction()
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
     * Here lock, not cache, holds the statement source; the statement must take timestamp first
     * and sessionId second.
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
    fun insertAddress(address: DaumAddress?) {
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
     * lock must hold a ReentrantLock, so block may re-enter withLock on the same thread. A null
     * funnelType keeps the previous transaction; database and insertAdapter are read under the
     * lock.
     */
    fun withLock(
        funnelType: q4.t4_2?,
        block: (q4.i0_2?, q4.i0_2?) -> Unit
    ) {
        val guard: Lock = lock as ReentrantLock
        guard.lock()
        try {
            if (funnelType != null) {
                transaction = funnelType
            }
            val pageDiff = database as q4.i0_2?
            val pa_diff = insertAdapter as q4.i0_2?
            block.invoke(pageDiff, pa_diff)
        } finally {
            guard.unlock()
        }
    }

    // Fires the callback only when the added element is the first one across all three tracked sets.
    fun addAndNotify(untriggered: MutableSet<Any?>, reaction: Any?) {
        // A duplicate add returns false, so re-adding never fires. untriggered should be one of
        // the three sets, or the new element is not counted.
        if (untriggered.add(reaction)) {
            if ((insertAdapter as Set<*>).size + (transaction as Set<*>).size + (lock as Set<*>).size == 1) {
                (database as (() -> Any?) -> Any?).invoke(cache as () -> Any?)
            }
        }
    }

    fun searchAddresses(limit: Int, query: String?): ArrayList<DaumAddress> {
        // query sits inside LIKE patterns, so % and _ in it act as wildcards; "kim" matches any
        // name, email or jaso containing it. A null query binds NULL thrice and matches no rows.
        // LIMIT 0, ? means offset 0, at most limit rows.
        val _sql = ("SELECT * from DAUM_ADDRESS WHERE name like '%' || ? || '%'" +
                " or email like '%' || ? || '%'"
                + " or jaso like '%' || ? || '%' ORDER BY name COLLATE LOCALIZED ASC LIMIT 0, ? ")
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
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
        _statement.bindLong(_argIndex, limit.toLong())
        (database as RoomDatabase).assertNotSuspendingTransaction()
        val _cursor = androidx.room.util.query(database as RoomDatabase, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfAccountId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "account_id")
            val _cursorIndexOfAddressId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "address_id")
            val _cursorIndexOfName: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfJaso: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "jaso")
            val _cursorIndexOfEmail: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "email")
            val _cursorIndexOfRegdate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "regdate")
            val _cursorIndexOfAddressType: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "address_type")
            val _result: ArrayList<DaumAddress> = ArrayList<DaumAddress>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: DaumAddress
                val _tmpId: Long?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                }
                val _tmpAccountId: Long
                // account_id, address_id and regdate are read without a null check; the other
                // columns may be null.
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
            _cursor.close()
            _statement.release()
        }
    }

}
