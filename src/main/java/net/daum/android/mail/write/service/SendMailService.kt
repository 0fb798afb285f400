/*
 * Runs one outgoing mail send inside an Android service and records its outcome in the WRITEENTITY
 * table. sendMessage drives the flow: it skips entities already marked sending, sent or failed,
 * creates a fresh notification manager, lets prepareSend mark the entity as sending, sends through
 * a factory-built sender, and then uses waitForCancelDelay to choose between handleCanceled and
 * handleSendSuccess. Any throwable goes to handleSendError instead. These methods share the
 * notiManager field and the status codes written by updateToDB: 1 sending, 2 sent, 3 failed, 5
 * canceled. onDestroy purges finished rows and releases the wake lock taken in onCreate.
 */
package net.daum.android.mail.write.service

import android.content.Intent
import android.database.SQLException
import android.os.HandlerThread
import android.os.PowerManager
import android.util.Log
import android.widget.Toast
import base.BaseService
import callback.SendCallbacks
import com.sun.mail.smtp.SMTPSendFailedException
import com.sun.mail.smtp.SMTPSenderFailedException
import app.folder.AppUtils
import connectivity.NoNetworkException
import database.MailDatabase
import errors.ErrorTypes
import executor.MainExecutor
import factory.MailSenderFactory
import handler.SendHandler
import app.ui.model.ApiException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.delay
import listener.CancelSendListener
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import net.daum.android.mail.legacy.exception.SendFailException
import net.daum.android.mail.legacy.model.WriteEntity
import app.network.NetworkClient
import network.NetworkMonitor
import notice.MessageRunnable
import power.WakeLockHolder
import app.write.address.RecipientType
import result.EntityRunnable
import sender.MailSender
import sendmail.SendNotificationManager
import sendmail.ServiceRunnable
import task.EntityTask
import toast.AppToast
import util.CommonUtils
import validation.InvalidRecipientException

class SendMailService : BaseService() {

    lateinit var serviceHandler : SendHandler

    /**
     * Its wake lock is acquired in onCreate with a 300000 ms (five minute) timeout and released in
     * onDestroy only if still held.
     */
    lateinit var ecm: WakeLockHolder

    /**
     * Replaced on every sendMessage call and stays null until the first send creates it.
     */
    var mailSender : MailSender? = null

    /**
     * Reassigned by each sendMessage before prepareSend, handleSendError and waitForCancelDelay
     * read it, so those methods report on the entity currently being sent.
     */
    lateinit var notiManager : SendNotificationManager

    /**
     * Started in onCreate so its looper can back serviceHandler, and quit safely in onDestroy.
     */
    private val serviceHandlerThread = HandlerThread("SendMessage Service Handler")
    private val processing = AtomicBoolean(false)

    companion object {
        // Starts at a random value from 0 to 99. prepareSend turns each increment into an id
        // between 21000 and 21999, for example 42 becomes 43 and gives 21043.
        private val notiIdCounter = AtomicInteger(Random.nextInt(100))

        @JvmStatic
        suspend fun sendMessage(context: SendMailService, entity: WriteEntity) {

            // Status 5 and any other unlisted status pass this guard, so a canceled entity can be
            // sent again.
            if (context.isEntityProcessed(entity)) {
                Logger2.printLog(Log.WARN, "SendMailService", "[send] isEntityProcessed ignore id:${entity.id} status:${entity.status}")
                return
            }

            try {
                context.log("SendMailService", "[send] processMessage id:${entity.id} subj:${entity.subject} status:${entity.status}")

                context.notiManager = SendNotificationManager(context, entity)
                context.prepareSend(entity)

                context.mailSender = MailSenderFactory.create(context, entity)
                val mailSender = context.mailSender!!
                // When the sender reports it was canceled, the failure is rewrapped as a
                // SendFailException so handleSendError handles it in its SendFailException branch.
                val writeResult = try {
                    mailSender.send(NetworkMonitor())
                } catch (e: Throwable) {
                    throw if (mailSender.isCanceled) {
                        SendFailException(e.message, e)
                    } else {
                        e
                    }
                }

                // The status is read after any cancel wait, so a cancel recorded during that wait
                // shows up here as 5.
                val writeEntityStatus = context.waitForCancelDelay(writeResult, entity)
                // status 5: canceled while waiting for the delayed send
                if (writeEntityStatus == 5) {
                    context.handleCanceled(entity)
                } else {
                    context.handleSendSuccess(entity)
                }

            } catch (e: Throwable) {
                // This also catches NoNetworkException from prepareSend, so an offline send is
                // stored with status 3.
                context.handleSendError(entity, e)
            } finally {
                context.log("SendMailService", "[send] send complete ")
                // throws if the notification manager was never set
                context.notiManager
                // Runs on success, cancel and failure alike, and returns only after a one-second
                // suspension.
                AppUtils.cancelNotification(entity.notiId)
                delay(1000L)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The thread must be started before its looper is read, because HandlerThread returns no
        // looper for a thread that is not alive.
        serviceHandlerThread.start()
        val serviceHandlerThreadLooper = serviceHandlerThread.looper
        serviceHandler = SendHandler(this,serviceHandlerThreadLooper)
        ecm = WakeLockHolder(this,"SendMailService")
        (ecm.wakeLock as PowerManager.WakeLock).acquire(300000L)
    }
    override fun onDestroy() {
        super.onDestroy()

        // Each delete below catches its own SQLException, so one failing delete does not stop the
        // others or the wake lock release.
        serviceHandlerThread.quitSafely()
        SendCallbacks.setListener(null)

        NetworkClient.getInstance().release()

        // status 2: sent
        val successDb = MailDatabase.instance.getDatabase(this)
        try {
            successDb.delete("WRITEENTITY", "status=?", arrayOf(2.toString()))
        } catch (e: SQLException) {
            Logger2.error("WriteEntityDAO", "deleteSuccess", e)
        }
        // status 1: still sending after at least one attempt
        val sendingDb = MailDatabase.instance.getDatabase(this)
        try {
            // Only rows that are still marked sending and have at least one attempt are purged.
            // Rows with no attempts are kept.
            sendingDb.delete("WRITEENTITY", "status=? and attempt_cnt>=?", arrayOf(1.toString(), 1.toString()))
        } catch (e: SQLException) {
            Logger2.error("WriteEntityDAO", "deleteOldSending", e)
        }
        // status 5: canceled
        val canceledDb = MailDatabase.instance.getDatabase(this)
        try {
            canceledDb.delete("WRITEENTITY", "status=?", arrayOf(5.toString()))
        } catch (e: SQLException) {
            Logger2.error("WriteEntityDAO", "deleteSuccess", e)
        }

        // The timed acquire may already have expired, and releasing a wake lock that is not held
        // throws, hence the check.
        if ((ecm.wakeLock as PowerManager.WakeLock).isHeld) {
            (ecm.wakeLock as PowerManager.WakeLock).release()
        }

    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        log("SendMailService", "[send] onTaskRemoved")
        // Runs when the user removes the app's task.
        finish()
    }

    // sent, sending or failed
    private suspend fun isEntityProcessed(entity: WriteEntity): Boolean {
        return entity.status == 2
            || entity.status == 1
            || entity.status == 3
    }
    /**
     * Stores status 5, which onDestroy later deletes, and shows the cancel toast.
     */
    fun handleCanceled(entity: WriteEntity) {
        val id = entity.id
        val subject = entity.subject
        log("SendMailService", "[send] canceled id:$id subject:${Logger2.maskString(subject)}")

        entity.updateToDB(applicationContext, 5)
        AppToast.show(null, getString(R.string.cancel_mail_sending), null, Toast.LENGTH_LONG, -1, null)
    }

    /**
     * The sent status is written before the main-thread runnables are posted, and the
     * ServiceRunnable runs 2000 ms later.
     */
    fun handleSendSuccess(entity: WriteEntity) {
        entity.updateToDB(applicationContext, 2)

        val id = entity.id
        val subject = entity.subject
        log("SendMailService", "[send] successed id:$id subject:${Logger2.maskString(subject)}")
        MainExecutor.post(EntityRunnable(1, entity, this))
        MainExecutor.postDelayed(2_000L, ServiceRunnable(this, 1))
    }

    fun handleSendError(entity: WriteEntity, error: Throwable) {
        val first: Throwable
        // Only an exact RuntimeException is unwrapped, not a subclass.
        // RuntimeException(IOException) becomes the IOException, while a cause that is an Error
        // leaves the original error in place.
        first = if (error.javaClass == RuntimeException::class.java && error.cause != null) {
            (error.cause as? Exception) ?: error
        } else {
            error
        }
        entity.updateToDB(applicationContext, 3)
        log("SendMailService", "[send] fail id:${entity.id}, e:${first.localizedMessage} e:$first")
        notiManager.onError(first)

        // Branches are tried in order and the first match wins, so an auth cause takes precedence
        // over every specific exception type below it.
        val errorMessage: String = if (CommonUtils.isCausedBy(first, ErrorTypes.AUTH)) {
            getString(R.string.error_auth_account_simple_message)
        } else if (first is InvalidRecipientException) {
            // Every recipient type other than TO gets the cc message.
            when (first.recipientType) {
                RecipientType.TO -> {
                    getString(R.string.error_send_fail_invalid_to) + " (" + first.message + ")"
                }
                else -> {
                    getString(R.string.error_send_fail_invalid_cc) + " (" + first.message + ")"
                }
            }
        } else if (first is SMTPSenderFailedException || (first.cause != null && first.cause is SMTPSenderFailedException)) {
            getString(R.string.error_auth_account_simple_message)
        } else if (first is SendFailException) {
            // Code -2 is the cancel message. Code -3 and every other code list the failed
            // addresses when present; without them, -3 falls back to the invalid-to message and
            // other codes to the generic failure.
            when (first.errorCode) {
                -2 -> getString(R.string.cancel_mail_sending)
                -3 -> if (first.hasFailedAddresses()) {
                    getString(R.string.error_send_fail_failed_address_notification) + first.failedAddresses
                } else {
                    getString(R.string.error_send_fail_invalid_to)
                }
                else -> if (first.hasFailedAddresses()) {
                    getString(R.string.error_send_fail_failed_address_notification) + first.failedAddresses
                } else {
                    getString(R.string.error_send_fail)
                }
            }
        } else if (CommonUtils.isCausedBy(first, ErrorTypes.NETWORK)) {
            resources.getString(R.string.error_network)
        } else if (first is ApiException && first.code == 413) {
            getString(R.string.error_send_fail_large)
        } else if (first is ApiException) {
            getString(R.string.error_send_fail) + " (" + first.code + ")"
        } else {
            getString(R.string.error_send_fail)
        }

        // The message runnable is posted 300 ms later for every error, including a user cancel.
        MainExecutor.postDelayed(300L, MessageRunnable(errorMessage, 5))

        // -2: canceled by the user
        if ((first as? SendFailException)?.errorCode != -2) {
            Logger2.printLog(Log.WARN, "SendMailService", "[send] error message : $errorMessage")
            notiManager.showFailure(errorMessage)
        }
        // A crash report is written for every failure, including cancels.
        Logger2.writeCrashReport("SendMailService", "[send fail reason] $errorMessage", first)

    }

    fun prepareSend(entity: WriteEntity) {
        val id = entity.id
        val subject = entity.subject
        log("SendMailService", "[send/service] prepare id:$id subject:${Logger2.maskString(subject)}")
        // The id is stored on the entity so sendMessage can cancel that same notification in its
        // finally block.
        entity.notiId = notiIdCounter.addAndGet(1) % 1000 + 21000
        notiManager.showSending()
        // If this throws, the entity never reaches status 1, and sendMessage's catch marks it 3.
        if (!NetworkMonitor.isAvailable(4L)) {
            throw NoNetworkException("no network")
        }
        entity.updateToDB(applicationContext, 1)
    }

    /**
     * Returns the current status with no waiting when the account is unknown, the entity is not
     * normal, or the result carries no non-empty cancelDelaySendKey. Otherwise it offers a cancel
     * toast and a delayed-send notification, and waits on EntityTask.
     */
    suspend fun waitForCancelDelay(
        writeResult : ICinnamonSendResult?,
        entity: WriteEntity,
    ) : Int {

        val account = AppUtils.getAccountManager().findAccount(entity.accountId)
        if (account == null || !entity.isNormal) {
            return entity.status
        }
        // Both a null key and an empty key count as not waitable. The also block only logs.
        val isWaitableDelayComplete = writeResult?.cancelDelaySendKey?.takeIf(String::isNotEmpty)
            ?.also {
                val id = entity.id
                val subject = entity.subject
                val cancelDelaySendKey = it
                log("SendMailService", "[send] waitComplete id:$id subject:${Logger2.maskString(subject)} savedMessageId:$cancelDelaySendKey")
            } != null
        if (!isWaitableDelayComplete) {
            return entity.status
        }

        // Not null at this point, because the key check above returns early otherwise.
        val cancelDelaySendKey = writeResult!!.cancelDelaySendKey
        val delayToast = AppToast.show(
            null,
            getString(R.string.write_status_delay_complete),
            getString(R.string.write_cancel_sending),
            Toast.LENGTH_SHORT,
            -2,
            CancelSendListener(19, this, cancelDelaySendKey)
        )
        notiManager.showDelaySent(account, cancelDelaySendKey)
        // The toast stays visible until this await finishes and is dismissed just after it. The
        // status returned below reflects any change made meanwhile.
        MainExecutor.awaitDelayed(100L, EntityTask(16, this, entity))
        delayToast?.dismiss(3)
        return entity.status
    }

}
