package analytics2

import android.os.Bundle
import app.analytics.AnalyticsSink
import session.TimeProvider
import session.UuidGenerator
import app.ui.Logger
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Serves two setups that share the same fields: the first constructor keeps a time provider,
 * a UUID generator and a session id, the second keeps an analytics sink, a time unit and a lock.
 */
class AnalyticsEventWaiter : AnalyticsEventListener, EventLogger {

    @JvmField
    var latch: CountDownLatch? = null

    /** Session id (first constructor) or lock object (second constructor). */
    @JvmField
    val lock: Any

    @JvmField
    var callbackReceived: Boolean

    /** Time provider (first constructor) or analytics sink (second constructor). */
    @JvmField
    val analytics: Any

    @JvmField
    var timeoutMs: Int

    /** UUID generator (first constructor) or time unit of the timeout (second constructor). */
    @JvmField
    val timeUnit: Any

    constructor(callbackReceived: Boolean, timeProvider: TimeProvider) {
        val uuidGenerator = UuidGenerator.DEFAULT
        this.callbackReceived = callbackReceived
        analytics = timeProvider
        timeUnit = uuidGenerator
        // timeUnit must be assigned first, because newSessionId reads the UUID generator from it.
        lock = newSessionId()
        timeoutMs = -1
    }

    constructor(analytics: AnalyticsSink, timeUnit: TimeUnit) {
        lock = Any()
        callbackReceived = false
        this.analytics = analytics
        timeoutMs = 500
        this.timeUnit = timeUnit
    }

    /** Returns a new random UUID without dashes, in lower case. */
    fun newSessionId(): String {
        // A 36-character UUID string with four dashes becomes 32 hex characters.
        val uuid = ((timeUnit as Function0<*>).invoke() as UUID).toString()
        return uuid.replace("-", "").lowercase(Locale.ROOT)
    }

    override fun logEvent(bundle: Bundle?) {
        // The lock is held for the whole wait, so concurrent callers run one at a time and each
        // gets its own latch.
        synchronized(lock) {
            val logger = Logger.DEFAULT
            logger.debug("Logging event _ae to Firebase Analytics with params $bundle")
            // The latch is created before the sink is called, so a callback fired during the
            // sink's logEvent still counts.
            latch = CountDownLatch(1)
            callbackReceived = false
            (analytics as AnalyticsSink).logEvent(bundle)
            logger.debug("Awaiting app exception callback from Analytics...")
            try {
                // With the second constructor this waits at most 500 units of the given unit. On
                // timeout or interrupt, callbackReceived stays false.
                if (latch!!.await(timeoutMs.toLong(), timeUnit as TimeUnit)) {
                    callbackReceived = true
                    logger.debug("App exception callback received from Analytics listener.")
                } else {
                    logger.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.", null)
                }
            } catch (e: InterruptedException) {
                Logger.DEFAULT.error("Interrupted while awaiting app exception callback from Analytics listener.", null)
            }
            // Clearing the latch makes onEventLogged ignore callbacks that arrive after the wait.
            latch = null
        }
    }

    override fun onEventLogged(bundle: Bundle?, eventName: String?) {
        // The field is read once into a local, since logEvent may set it to null at any time.
        val latch = this.latch
        if (latch == null) {
            return
        }
        // Only the _ae event releases the waiter.
        if ("_ae" == eventName) {
            latch.countDown()
        }
    }
}
