/*
 * Runs one queued mail send as a coroutine WorkManager job. The constructor reads the mail from
 * the write_entity preferences under the key in the input data, decrypting it unless the key ends
 * in ".failed", then resolves its account and a PendingIntent that cancels this job. doWork hands
 * the worker to sendMailCoroutine and afterwards deletes the stored entry. The companion's static
 * hooks receive the worker explicitly and post progress, success, cancel and failure notices
 * through notiManager and the dispatcher; they also save a draft on failure and hold a delayed
 * send open for cancelling. notiManager must be assigned before any hook that reads it runs, and
 * cinnamonSender, once set, lets cancelSend stop the command in flight.
 */
package net.daum.android.mail.background.work

import app.notify2.MailNotifier
import android.util.Log
import account.AccountManager2
import notification2.AuthErrorNotification
import android.app.PendingIntent
import android.content.Context
import android.util.Base64
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.ui.model.ApiException
import app.device.CipherManager
import com.sun.mail.smtp.SMTPSendFailedException
import com.sun.mail.smtp.SMTPSenderFailedException
import app.dispatch2.DispatchLambda
import app.write.address.RecipientType
import app.folder.AppExecutor
import app.view.animation.anyCauseMatches
import app.view.animation.findCause
import app.view.animation.maskString
import app.error2.UnknownException
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.mail.AuthenticationFailedException
import javax.mail.MessagingException
import kotlin.random.Random
import kotlinx.coroutines.coroutineScope
import app.ui.Logger2
import app.error.TypedException
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import net.daum.android.mail.legacy.exception.PartialSuccessException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import notifier.SendNotifier
import app.media.AppInitializer
import app.account.command.AccountQueryCommand
import app.preference.PreferenceUtils
import app.send.progress.DelayedSendItem
import app.send.progress.SendFailureNotification
import app.send.progress.SendingNotification
import app.send.progress.WriteProgressItem
import attachment.WritingMailTempSaver
import app.send.SendCommand
import mail.widget.ActionDispatchHolder
import ui.UiHelper
import app.accounts.ExceptionFilter
import app.accounts.sendMailCoroutine
import app.accounts.SendMailProgressReporter

/**
 * Each instance serves one mail: the entity, its account and the cancel intent are fixed in init,
 * while notiManager and cinnamonSender are left for later assignment.
 */
class SendMailWorker(context: Context, workerParams: WorkerParameters) : AbsCommonCoroutineWorker(context, workerParams) {
  companion object {
    @JvmField
    val requestCounter = AtomicInteger(Random.nextInt(100))

    @JvmStatic
    fun notifyCanceled(worker: SendMailWorker, entity: WriteEntity) {
      Logger2.debug("SendMailWorker", "[send] canceled id:" + entity.id + " subject:" + entity.subject.maskString())
      ActionDispatchHolder.dispatcher.show(
        null,
        worker.applicationContext.getString(R.string.cancel_mail_sending),
        null,
        MailNotifier.TYPE_WARN,
        -1,
        null
      )
    }

    @JvmStatic
    fun onSendFailed(worker: SendMailWorker, entity: WriteEntity?, throwable: Throwable) {
      // A bare RuntimeException with a cause is unwrapped one level, so
      // RuntimeException(AuthenticationFailedException) is classified as an auth failure. A cause
      // that is not an Exception, such as an Error, keeps the wrapper. Subclasses of
      // RuntimeException are never unwrapped because the class is compared exactly.
      var message: String?
      var throwable : Throwable = if (throwable.javaClass == RuntimeException::class.java && throwable.cause != null) {
        (throwable.cause as? Exception) ?: throwable
      } else {
        throwable
      }
      Logger2.error("SendMailWorker", "[send] fail id:" + entity?.id + ", e:" + throwable.localizedMessage + " e:" + throwable)

      val manager = worker.notiManager
      // From here on the entity comes from notiManager; the entity parameter is used only in the
      // log line above.
      val entity = manager.entity
      // The auth-error notification id is the account id plus 20100, so account 5 gets 20105, and
      // a later auth failure for that account replaces it.
      val notiId = entity.accountId.toInt() + 20100
      // Only a top-level AuthenticationFailedException posts this notification, whereas the
      // message chain below tests every cause through anyCauseMatches.
      if (throwable is AuthenticationFailedException) {
        val account = AccountManager2.instance.getAccountById(entity.accountId)
        if (account != null) {
          val notification = app.util.MailUtils.createNotification(
            AuthErrorNotification(manager.context, account, manager.context.getString(R.string.error_auth_account_simple_message), true),
            false
          )
          app.util.MailUtils.notifyNotification(notiId, notification)
        }
      }

      // The first matching branch picks the text, so order matters: a chain that matches the auth
      // filter gets the auth message even if it also holds a sender or network failure, and the
      // network text appears only when no mail-specific test matched.
      message = if (throwable.anyCauseMatches { ExceptionFilter.mailExceptionFilter(it) == true }) {
        MailApplication.getString(R.string.error_auth_account_simple_message)
      } else if (throwable.anyCauseMatches { ExceptionFilter.senderFailedFilter(it) == true }) {
        val cause = throwable.findCause { ExceptionFilter.senderFailedRetryFilter(it) == true }
        val sendException = cause as? SMTPSenderFailedException
        // The text of the found SMTPSenderFailedException is appended with its newlines removed,
        // so the message stays on one line.
        MailApplication.getString(R.string.error_send_fail) + "\n" + sendException?.localizedMessage?.replace(
          "\n",
          ""
        )
      } else if (throwable.anyCauseMatches { ExceptionFilter.sendFailedFilter(it) == true }) {
        val cause = throwable.findCause { ExceptionFilter.sendFailedRetryFilter(it) == true }
        val sendException = cause as? SMTPSendFailedException
        MailApplication.getString(R.string.error_send_fail) + "\n" + sendException?.localizedMessage?.replace(
          "\n",
          ""
        )
      } else if (throwable.javaClass == MessagingException::class.java) {
        MailApplication.getString(R.string.error_send_fail) + "\n" + throwable.localizedMessage?.replace("\n", "")
      } else if (throwable is TypedException) {
        // Only RecipientType.TO gets the invalid-recipient text; every other type gets the cc
        // text. The exception message is appended in parentheses.
        when (throwable.type) {
          RecipientType.TO -> {
            MailApplication.getString(R.string.error_send_fail_invalid_to) + " (" + throwable.message + ")"
          }
          else -> {
            MailApplication.getString(R.string.error_send_fail_invalid_cc) + " (" + throwable.message + ")"
          }
        }
      } else if (throwable is PartialSuccessException) {
        if (throwable.status == -3) {
          if (throwable.isPartialSuccess) {
            MailApplication
              .getString(R.string.error_send_fail_failed_address_notification) + throwable.failedMailIdStr
          } else {
            MailApplication.getString(R.string.error_send_fail_invalid_to)
          }
        } else if (throwable.status == -2) {
          // Status -2 maps to the cancel text, and the notification step below skips this status,
          // so a cancel produces only the snackbar, the draft and the crash report.
          MailApplication.getString(R.string.cancel_mail_sending)
        } else if (throwable.isPartialSuccess) {
          MailApplication
            .getString(R.string.error_send_fail_failed_address_notification) + throwable.failedMailIdStr
        } else {
          MailApplication.getString(R.string.error_send_fail)
        }
      } else if (throwable.anyCauseMatches { ExceptionFilter.networkFilter(it) == true }) {
        MailApplication.getString(R.string.error_network)
      } else if (throwable is ApiException && throwable.code == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
        MailApplication.getString(R.string.error_send_fail_large) + " (" + throwable.message + ")"
      } else if (throwable is ApiException) {
        MailApplication.getString(R.string.error_send_fail) + " (" + throwable.code + ")"
      } else {
        MailApplication.getString(R.string.error_send_fail)
      }
      // The snackbar is posted to the main thread 300 ms later, while the notification and draft
      // work below goes on right away on the calling thread.
      AppExecutor.runMainDelayed(300L) { ActionDispatchHolder.dispatcher.snackbar(null, message ?: "", null, MailNotifier.TYPE_WARN, null) }

      // Every failure except a PartialSuccessException with status -2 also gets a failure
      // notification carrying the same message.
      if (throwable !is PartialSuccessException || throwable.status != -2) {
        Logger2.printLog(Log.WARN, "SendMailWorker", "[send] error message : $message")
        val manager = worker.notiManager
        val entity = manager.entity
        val account = AccountManager2.instance.getAccountById(entity.accountId)
        if (account != null) {
          val notification =
            app.util.MailUtils.createNotification(SendFailureNotification(manager.context, account, entity, message))
          if (notification != null) {
            // The failure notification is posted under the entity's notiId minus 800, so notiId
            // 1000 gives 200 and the progress notification, which uses notiId itself, is not
            // replaced.
            app.util.MailUtils.notifyNotification(entity.notiId - 800, notification)
          } else {
            // Throwing here ends the hook early, so the draft save and crash report below are
            // skipped when no account or notification can be produced.
            throw PartialSuccessException("no account " + entity.accountId, -1, false)
          }
        } else {
          throw PartialSuccessException("no account " + entity.accountId, -1, false)
        }
      }
      // 발송 실패 시 작성 중인 메일을 임시저장
      if (worker.account != null) {
        // The draft uses the worker's own account and writeEntity. Without an entity, the command
        // type falls back to 1 and every address, subject and content argument is null.
        WritingMailTempSaver.saveDraft(
          worker.applicationContext,
          worker.account.id,
          (if (worker.writeEntity != null) worker.writeEntity.commandType else 1),
          if (worker.writeEntity != null) worker.writeEntity.to else null,
          if (worker.writeEntity != null) worker.writeEntity.cc else null,
          if (worker.writeEntity != null) worker.writeEntity.bcc else null,
          if (worker.writeEntity != null) worker.writeEntity.subject else null,
          if (worker.writeEntity != null) worker.writeEntity.content else null
        )
      }
      // This line is reached on every path that did not throw above, including the cancel status
      // -2.
      Logger2.writeCrashReport("SendMailWorker", "[send fail reason] $message", throwable)
    }

    /**
     * 모바일 메일 발송전 자체처리 알림
     * 1. 발송을 가능하게 하는 네트워크 상태인가?
     */
    @JvmStatic
    fun prepareSend(worker: SendMailWorker, entity: WriteEntity) {
      Logger2.printLog(
        Log.INFO,
        "SendMailWorker",
        "[send/service] prepare id:" + entity.id + " subject:" + entity.subject.maskString()
      )
      val manager = worker.notiManager
      val account = AccountManager2.instance.getAccountById(manager.entity.accountId)
      if (account != null) {
        // Posting under notiId replaces any notification already shown with that id.
        val builder = WriteProgressItem(manager.context, account, manager.entity, 1)
        val notification = app.util.MailUtils.createNotification(builder, true)
        if (notification != null) {
          val notiId = manager.entity.notiId
          app.util.MailUtils.notifyNotification(notiId, notification)
          // blockingCheck(4L) runs synchronously on this thread, and a false result aborts with
          // UnknownException after the progress notification is already visible.
          if (!mail.util.MailUtils.blockingCheck(4L)) {
            throw UnknownException("no network")
          }
        } else {
          // A missing account and a notification that cannot be built both end in
          // PartialSuccessException with status -1.
          throw PartialSuccessException(
            "no account " + manager.entity.accountId,
            -1, false
          )
        }
      } else {
        throw PartialSuccessException(
          "no account " + manager.entity.accountId,
          -1, false
        )
      }
    }

    @JvmStatic
    fun performSend(worker: SendMailWorker, command: SendCommand): ICinnamonSendResult? {
      return try {
        // A fresh SendMailProgressReporter wrapping this worker is handed to the command, and the
        // command's result, possibly null, is returned as is.
        command.execute(SendMailProgressReporter(worker))
      } catch (e: Throwable) {
        Logger2.error("SendMailWorker", "[SendMailWorkder] [send] failed catch t : $e")

        // A failure after the command was cancelled is rewrapped as PartialSuccessException with
        // the original as its cause and message. Other failures propagate unchanged.
        if (command.cancelled) {
          throw PartialSuccessException(e.message, e)
        }
        throw e
      }
    }

    @JvmStatic
    fun onSendSuccess(worker: SendMailWorker, entity: WriteEntity) {
      Logger2.printLog(Log.DEBUG, "SendMailWorker", "[send] successed id:" + entity.id + " subject:" + entity.subject.maskString())
      // The success handling is queued on the main thread through DispatchLambda with the entity
      // and worker, and this method returns without waiting for it.
      AppExecutor.runOnMain(DispatchLambda(18, entity, worker))
    }

    @JvmStatic
    suspend fun waitForDelayedSend(worker: SendMailWorker, result: ICinnamonSendResult?, writeEntity: WriteEntity): Int {
      val account = worker.account
      // There is nothing to wait for without an account, for an entity that is not normal, or
      // without a result, so the status is returned untouched.
      if (account == null || !writeEntity.isNormal || result == null) {
        return writeEntity.status
      }
      val delaySendKey = result.cancelDelaySendKey
      if (delaySendKey == null || delaySendKey.length <= 0) {
        return writeEntity.status
      }
      val cancelDelaySendKey = result.cancelDelaySendKey
      Logger2.printLog(
        Log.INFO,
        "SendMailWorker",
        "[send] waitComplete id:" + writeEntity.id + " subject:" + writeEntity.subject.maskString() + " savedMessageId:" + cancelDelaySendKey
      )
      // The message's action calls cancelSend, which cancels the command and this unique work; the
      // loop below sees that through isStopped.
      val item = ActionDispatchHolder.dispatcher.show(
        null, worker.applicationContext.getString(R.string.write_status_delay_complete),
        worker.applicationContext.getString(R.string.write_cancel_sending), MailNotifier.TYPE_CONFIRM, -2,
        // The action cancels this send.
        android.view.View.OnClickListener { worker.cancelSend() }
      )

      // 전송 예약하기 팝업 request
      val manager = worker.notiManager
      // The notification carries cancelIntent, which cancels this work request by id, so both
      // cancel routes end in the same stopped state.
      val builder = DelayedSendItem(manager.context, account, writeEntity, worker.cancelIntent)
      val notification = app.util.MailUtils.createNotification(builder, true)
      val notiId = manager.entity.notiId
      app.util.MailUtils.notifyNotification(notiId, notification)
      // The condition is polled every 100 ms until it returns true: the server holds the mail for
      // 10 seconds, and until then a cancel from the action or from the notification (both stop
      // this work) withdraws it; a withdrawn mail ends as cancelled.
      val holdUntil = System.currentTimeMillis() + 10 * 1000L
      val condition = {
        if (worker.isStopped) {
          // The withdraw query runs synchronously inside the poll. Only a true result marks the
          // entity cancelled, but the loop ends either way, so a stopped worker never waits out
          // the window.
          val withdrawn = io.reactivex.Single.create(AccountQueryCommand(account, cancelDelaySendKey, AccountQueryCommand.TYPE_MESSAGE_REQUEST)).blockingGet() as Boolean
          if (withdrawn) {
            writeEntity.status = WriteEntity.STATUS_CANCELED
          }
          true
        } else {
          System.currentTimeMillis() >= holdUntil
        }
      }
      AppExecutor.repeatUntilTrue(100L, condition)
      // The message is dismissed once the loop ends, whether the window ran out or the work was
      // stopped; item may be null.
      item?.dismiss()
      // 전송 예약하기 팝업 gone
      return writeEntity.status
    }
  }

  /**
   * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException, and
   * onSendFailed, prepareSend and waitForDelayedSend all read it.
   */
  lateinit var notiManager: SendNotifier
  /**
   * The key is empty when the input data lacks PARAM_WRITE_ENTITY_KEY; doWork removes this same
   * key.
   */
  val entityKey: String
  val writeEntity: WriteEntity?
  override val account: Account?
  val cancelIntent: PendingIntent
  // 발송 취소 시 중단할 수 있도록 보관
  var cinnamonSender: SendCommand? = null

  init {
    entityKey = workerParams.inputData.getString("PARAM_WRITE_ENTITY_KEY") ?: ""
    // Keys ending in ".failed" hold the entity as plain text and are parsed directly; all other
    // keys are stored encrypted.
    val entity = if (entityKey.endsWith(".failed")) {
      val data = PreferenceUtils.getString(
        context,
        "write_entity",
        entityKey, ""
      )
      AppInitializer.parseWriteEntity(data)
    } else {
      val cipherManager = CipherManager.lazyInstance.value as CipherManager

      val encrypted =
        PreferenceUtils.getString(
          context,
          "write_entity",
          entityKey, ""
        )
      var data: String? = null
      // A null cipher, or any exception while decrypting, leaves data null, and that null is
      // passed to parseWriteEntity as is.
      val cipher: Cipher? = cipherManager.createCipher(Cipher.DECRYPT_MODE, cipherManager.secretKey)
      if (cipher != null) {
        try {
          // The stored text is Base64-decoded and decrypted. The plaintext is itself Base64 text,
          // which is decoded with NO_WRAP and read as UTF-8 to give the entity text.
          val decrypted = cipher.doFinal(Base64.decode(encrypted.toByteArray(CipherManager.charset), Base64.DEFAULT))
          data = String(Base64.decode(String(decrypted, Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: Exception) {
          Logger2.error("CipherManager", "[cipher] decrypt fail " + e.localizedMessage)
        }
      }
      AppInitializer.parseWriteEntity(data)
    }
    writeEntity = entity
    // The lookup uses -2L when there is no entity, so account can be null for either reason.
    account = AccountManager2.instance.getAccountById(entity?.accountId ?: -2L)
    val workManager = WorkManager.getInstance(applicationContext)
    // The PendingIntent cancels this work request by its id; the delayed-send notification
    // attaches it.
    cancelIntent = workManager.createCancelPendingIntent(workerParams.id)
  }

  override suspend fun doWork(): ListenableWorker.Result {
    // coroutineScope returns only after every child launched in it finishes. If sendMailCoroutine
    // throws, the removal below does not run.
    val workerResult = coroutineScope { sendMailCoroutine("SendMailWorker", this@SendMailWorker, 500L, this@SendMailWorker) }
    // The stored entity is removed on every outcome: a failed send is kept as the draft that its
    // failure notification reopens, so a retry must not send it again.
    Logger2.printLog(Log.WARN, "SendMailWorker", "[SendMailWorker] remove entity file $entityKey")
    PreferenceUtils.remove(applicationContext, "write_entity", entityKey)
    return workerResult
  }

  override suspend fun getForegroundInfo(): ForegroundInfo {
    // With both an entity and an account, the progress notification is built like the one
    // prepareSend posts, under the entity's notiId. Otherwise a generic sending notification is
    // used under the fixed id 20300.
    val entity = writeEntity
    Logger2.printLog(Log.INFO, "SendMailWorker", "[sendWorker] getForegroundInfo $entity")
    return if (entity != null) {
      val a = account
      if (a != null) {
        ForegroundInfo(
          entity.notiId,
          app.util.MailUtils.createNotification(
            WriteProgressItem(
              applicationContext, a, entity, 1
            ),
            true
          ),
          isAndroidQOrLater
        )
      } else {
        ForegroundInfo(
          20300,
          app.util.MailUtils.createNotification(
            SendingNotification(
              applicationContext, applicationContext
                .getString(R.string.notification_ing_send)
            )
          ),
          isAndroidQOrLater
        )
      }
    } else {
      ForegroundInfo(
        20300,
        app.util.MailUtils.createNotification(
          SendingNotification(applicationContext, applicationContext
            .getString(R.string.notification_ing_send))
        ),
        isAndroidQOrLater
      )
    }
  }

  fun cancelSend() {
    val entity = writeEntity
    Logger2.printLog(
      Log.WARN,
      "SendMailWorker",
      "[SendMailWorker] [cancelSend]  writeEntity notiId : " + entity?.notiId + " "
    )
    // The stored command is cancelled first, so a running send is interrupted before its work is
    // cancelled.
    cinnamonSender?.cancel()
    if (entity != null) {
      val context = applicationContext
      Logger2.printLog(Log.DEBUG, "MailBackgroundWork", "[MailWork] cancelSendWork sendRequestId=" + entity.notiId + " ")
      // The unique work name is the prefix plus notiId, so notiId 1234 gives
      // "onetime_send_url_id_1234". With no entity, only the command is cancelled.
      WorkManager.getInstance(context).cancelUniqueWork("onetime_send_url_id_" + entity.notiId)
    }
  }
}
