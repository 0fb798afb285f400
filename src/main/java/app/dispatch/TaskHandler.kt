/*
 * Runs one of three background jobs, each reading `payload` as a different type. `call()` saves a
 * downloaded message body and chooses the recovery step from the failure. The Single `subscribe`
 * returns a device id, creating and storing one under a lock if none exists yet. The Completable
 * `subscribe` waits for a set of futures and always completes. Each entry point casts `payload`
 * itself, so a payload of the wrong type fails with ClassCastException.
 */
package app.dispatch

import android.content.Context
import android.util.Log
import cinnamon.CinnamonDownloadTask
import app.ui.model.ApiException
import app.update.DeviceIdManager
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import mail.sync3.AbstractSyncManager
import app.dao.MessageDao
import net.daum.android.mail.legacy.model.SMessage
import app.ui.Logger2
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.concurrent.Callable
import net.daum.mf.account.ByteStringCodec

/**
 * Shared callback implementation; [kind] selects which body runs for a callback
 * that more than one use shares. The callbacks that only decompiled library code used
 * (transport, crash reporting, ad requests, drawer and bottom-sheet accessibility) are in
 * TaskHandlerInternals; the uncreated kinds on classes no file holds are in TaskHandlerBranches.
 */
class TaskHandler(val `payload`: Any?, val `kind`: Int) : Callable<Any?>, SingleOnSubscribe<String>,
        CompletableOnSubscribe {

    override fun call(): Any? {
        // The cast sits outside the try, so a wrong payload type escapes `call()` without reaching
        // the catch blocks or the finally.
        val task = payload as CinnamonDownloadTask
        try {
            val message: SMessage = task.message
            Logger2.printLog(Log.VERBOSE, "CinnamonDownloadTask",
                "[cinnamon sync download] ={ CinnamonMessageDownloadWork start " + AbstractSyncManager.describeMessage(message)
                    + " cipher:" + task.cipher)
            task.saveBody(message)
        } catch (e: OutOfMemoryError) {
            val message: SMessage = task.message
            Logger2.error("CinnamonDownloadTask",
                "[cinnamon sync download] CinnamonMessageDownloadWork fail(oom) }= s:" + AbstractSyncManager.describeMessage(message), e)
            // On out-of-memory, the message is marked downloaded and the error is not rethrown.
            CinnamonDownloadTask.markDownloaded(task.context, message)
        } catch (e: ApiException) {
            Logger2.error("CinnamonDownloadTask",
                "[cinnamon sync download] CinnamonMessageDownloadWork fail(cinnamon exception) }= s:"
                    + AbstractSyncManager.describeMessage(task.message), e)
            val statusCode = e.code
            val message: SMessage = task.message
            val context = task.context
            // Example: code 404 deletes the local message and 507 marks it downloaded. Any other
            // code, such as 500, is rethrown, which skips the return but still runs the finally.
            if (statusCode != 404) {
                if (statusCode != 507) {
                    throw e
                }
                CinnamonDownloadTask.markDownloaded(context, message)
            } else {
                val store = MessageDao.instance
                store.deleteMessage(context, store.getWritableDatabase(context), message)
            }
        } catch (e: Throwable) {
            // Every other failure is only logged at WARN and swallowed, so the message is still
            // returned.
            Logger2.printLog(Log.WARN, "CinnamonDownloadTask",
                "[cinnamon sync download] CinnamonMessageDownloadWork fail }= s:" + AbstractSyncManager.describeMessage(task.message)
                    + " exception:" + e.localizedMessage)
        } finally {
            Logger2.printLog(Log.VERBOSE, "CinnamonDownloadTask", "[cinnamon sync download] CinnamonMessageDownloadWork done }= s:" + AbstractSyncManager.describeMessage(task.message))
        }
        // Returned on every path except a rethrown ApiException.
        return task.message
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun subscribe(emitter: SingleEmitter<String>) {
        // Other `kind` values return without calling the emitter.
        when (kind) {
            28 -> {
                val manager = payload as DeviceIdManager
                var deviceId: String? = manager.getDeviceId()
                if (deviceId == null) {
                    // The first read takes no lock; reading again inside the lock means concurrent
                    // subscribers generate and store only one id.
                    synchronized(manager) {
                        deviceId = manager.getDeviceId()
                        // This leaves only the synchronized block, so the stored id still reaches
                        // onSuccess below.
                        if (deviceId != null) return@synchronized
                        val uuid = UUID.randomUUID().toString()
                        // Removing the dashes turns the 36-character UUID text into 32 hex
                        // characters before it is hashed.
                        val plain = uuid.replace("-", "")
                        val hashed = ByteStringCodec.getKey(plain)
                        // The "MA2" prefix is added only when it is missing, so every generated id
                        // starts with it exactly once.
                        val generated = if (hashed.startsWith("MA2")) hashed else "MA2" + hashed
                        deviceId = generated
                        Logger2.printLog(Log.VERBOSE, "DeviceIDManager", "generate (uuid or adid)=[" + plain + "] sha256=[" + hashed + "]")
                        // Locking the same monitor again is reentrant, so this nested block cannot
                        // deadlock.
                        synchronized(manager) {
                            if (!generated.isNullOrEmpty()) {
                                manager.deviceId = generated
                                // apply() writes the preference asynchronously, after the
                                // in-memory field has already been set.
                                manager.context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit()
                                    .putString("device_id", manager.deviceId).apply()
                            }
                        }
                    }
                }
                emitter.onSuccess(deviceId!!)
            }
        }
    }

    override fun subscribe(emitter: CompletableEmitter) {
        val futures = payload as Collection<Future<*>>
        if (!futures.isEmpty()) {
            val latch = CountDownLatch(futures.size)
            for (future in futures) {
                try {
                    // Each future gets at most five minutes, and timeouts and failures are logged
                    // and ignored. With three futures the worst case is about fifteen minutes, one
                    // after another.
                    future.get(5L, TimeUnit.MINUTES)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                latch.countDown()
            }
            try {
                // The latch is counted down once per future inside the loop, so its count is
                // already zero and await returns at once.
                latch.await()
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
        }
        // Completion is signalled even when the collection is empty or every future failed.
        emitter.onComplete()
    }

}
