/*
 * Keeps five untyped slots that each method casts to its own types, so a slot holding another type
 * makes the call throw ClassCastException. authenticateSasl drives one AUTHENTICATE exchange over
 * a connection, answering server continuations from a SASL client. The builders check their
 * required slots before constructing a model object. withLock runs a block under the lock slot.
 */
package app.mail.sync5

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

/**
 * Decompiled library code that shared MailSessionStore's five slots and that nothing in the program
 * calls (an IMAP XOAUTH2 SASL exchange, crash-report model builders, a paging lock helper and a
 * reaction set helper), kept apart from the address DAO unchanged. The slots hold different objects
 * depending on the method used, as each method's comment says.
 */
class MailSessionStoreInternals {
    /**
     * For authenticateSasl, database is the connection, transaction the SASL properties and lock
     * the logger; for each builder the slots hold the fields named in its missing-property
     * message.
     */
    var database: Any? = null
    var insertAdapter: Any? = null
    var transaction: Any? = null
    var lock: Any? = null
    var cache: Any? = null

    /**
     * Returns false when no client can be created or the command cannot be written; otherwise the
     * final reply goes through handleResult and handleBye before true is returned. The command
     * always names XOAUTH2, whatever mechanisms ss lists.
     */
    fun authenticateSasl(ss: Array<String?>?, host: String?): Boolean {
        val p: ProtocolConnection = database as ProtocolConnection
        // Holding the connection's monitor keeps other code that locks it from writing between the
        // continuation lines.
        synchronized(p) {
            val v = Vector<Response?>()
            val logger: MailLogger = lock as MailLogger
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("SASL Mechanisms:")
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
            // A null client ends the call with false before any command is sent.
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
                // The returned tag is what marks the final tagged reply below.
                tag = p.writeCommand("AUTHENTICATE " + "XOAUTH2", null as Argument?)
            } catch (lex: Exception) {
                logger.log(Level.FINE, "SASL AUTHENTICATE Exception", lex)
                return false
            }

            val os: OutputStream = p.getOutputStream()
            val bos = ByteArrayOutputStream()
            // Every answer line ends with CRLF.
            val CRLF = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())
            // Answer server continuations until the tagged reply or BYE arrives.
            do {
                try {
                    resp = p.readResponse()
                    if (resp.isContinuation()) {
                        var ba: ByteArray? = null
                        // Once the client reports completion no challenge is read, ba stays null
                        // and a bare CRLF is sent.
                        if (!sc.isComplete) {
                            var challenge = resp.readByteArray().getNewBytes()
                            if (challenge.size > 0) {
                                // Empty continuation data is left as is; the decoded challenge is
                                // only logged, since respond takes no argument.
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
                            // The raw answer is base64-encoded, joined with CRLF in bos and sent
                            // in one write; reset empties bos for the next round.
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
                        // The loop stops on the reply carrying this command's tag or on BYE; that
                        // response stays in resp and is not added to v.
                        if (resp.isTagged() && resp.getTag().equals(tag)) {
                            break
                        }
                        if (resp.isBYE()) {
                            break
                        }
                        // Other untagged responses are kept to hand to the response handlers once
                        // the exchange ends.
                        v.addElement(resp)
                    }
                } catch (ioex: Exception) {
                    logger.log(Level.FINE, "SASL Exception", ioex)
                    // A read or write failure becomes a BYE response, so handleResult and
                    // handleBye below still see an outcome.
                    resp = Response.byeResponse(ioex)
                    break
                }
            } while (true)
            if (sc.isComplete && !sc.isComplete) {
                throw IllegalStateException()
            } else {
                // Collected responses reach the handlers in arrival order, before the final reply
                // is handled.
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
     * Each builder appends the name of every required slot that is null, so one exception lists
     * them all: with timestamp and device unset the message is "Missing required properties:
     * timestamp device". Here database, insertAdapter, transaction and lock are required and cache
     * may be null.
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
     * Requires execution in database and uiOrientation in cache; the other three slots may be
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
     * Requires signal in lock and binaries in cache; database, insertAdapter and transaction may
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
     * Requires type in database, frames in transaction and overflowCount in cache; insertAdapter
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
     * Requires pc, symbol, offset and importance in database, insertAdapter, lock and cache;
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
     * The lock slot must hold a ReentrantLock. A non-null funnelType replaces transaction before
     * block runs, and null keeps the previous value. block gets database and insertAdapter as read
     * under the lock, and the lock is released even when block throws; being reentrant, it lets
     * the same thread call withLock again inside block.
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
        // add returns false for an element already present, so a duplicate does nothing. When
        // untriggered is one of the three slot sets and all were empty, the sizes sum to 1 and the
        // function in database is called with the function in cache. A second addition makes the
        // sum 2 and calls nothing.
        if (untriggered.add(reaction)) {
            if ((insertAdapter as Set<*>).size + (transaction as Set<*>).size + (lock as Set<*>).size == 1) {
                (database as (() -> Any?) -> Any?).invoke(cache as () -> Any?)
            }
        }
    }

}
