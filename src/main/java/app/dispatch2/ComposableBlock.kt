/*
 * A two-argument callback whose behaviour is chosen by the open code, with typeKey and clauseId
 * holding captured objects that each branch casts to the type it needs. Code 10 logs a failed
 * login refresh and reports a failure code to a refresh callback. Code 11 writes one downloaded
 * chunk to an output stream. Code 12 deletes a sent notification from the read toolbar. Code 13
 * keeps an account and goes home. Any other code handles upload progress for a send worker.
 * Branches return Unit, except that 13 returns true and 12 returns the subscription result.
 */
package app.dispatch2

import android.util.Log
import android.app.Activity
import android.content.Intent
import app.accounts.SendMailProgressReporter
import app.folder.AppUtils
import app.folder.RxHelper
import app.base.BaseActivity
import app.command.MessageCommands
import unnamed.CommonUtils
import app.download2.HttpDownloader
import app.login.LoginException
import app.login3.RefreshLoginCallback
import app.mail.loader.Function1Consumer
import app.mail.loader.ReadToolbarHandler
import app.mail.loader.ReadToolbarResultCallback
import mail.sync4.MailHelper
import app.preference.PreferenceUtils
import app.startup.AppStartHelper
import app.ui.Logger2
import app.update.EnvManager
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.mf.login.model.MailLoginAccount

class ComposableBlock(val open: Int, val typeKey: Any?, val clauseId: Any?) :
    Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * The arguments and captured fields are cast separately in each branch, so an open code paired
     * with values of the wrong types fails with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (open) {
            10 -> {
                val account = p1 as MailLoginAccount
                val error = p2 as Throwable
                // The typeKey account's email is masked for the log line, while the login account
                // from p1 goes into the message through its string form.
                val email = CommonUtils.maskEmail(typeKey as Account, "account.email")
                val localizedMessage = error.localizedMessage
                val cause = error.cause
                Logger2.error(
                    "LoginHelper",
                    "[mobile Login] innerRefreshIfNeed fail account:" + email + " / " + account + " " + localizedMessage + " caused:" + cause,
                    error
                )
                val empty = ""
                // Failure codes: a LoginException reports its error code ordinal, cancellation
                // reports -10008, and any other error reports -11000. A missing message becomes an
                // empty string.
                if (error is LoginException) {
                    // For example, a LoginException whose error code is the third enum constant
                    // reports ordinal 2 together with its message and the account's loginId.
                    val callback = clauseId as RefreshLoginCallback
                    val ordinal = error.errorCode.ordinal
                    val message = error.message
                    callback.onFailure(ordinal, message ?: empty, account.loginId)
                } else if (error is CancellationException) {
                    (clauseId as RefreshLoginCallback).onFailure(-10008, "login canceled", account.loginId)
                } else {
                    val callback = clauseId as RefreshLoginCallback
                    val localizedMessage2 = error.localizedMessage
                    callback.onFailure(-11000, localizedMessage2 ?: empty, account.loginId)
                }
                Unit
            }
            11 -> {
                val buffer = p1 as ByteArray
                // Only the first length bytes of the buffer are written, so a reused buffer is
                // handled; for example, length 300 writes buffer indexes 0 to 299.
                val length = (p2 as Number).toInt()
                // This is checked before every chunk, so setting the downloader's flag ends the
                // transfer at the next chunk with an InterruptedException thrown out of invoke.
                if ((typeKey as HttpDownloader).flag) {
                    throw InterruptedException("interrupted by user")
                }
                // EnvManager must already hold the application, or the !! throws. When this
                // preference is true, each chunk waits 100 ms, so 128 chunks take at least 12.8 s.
                if (PreferenceUtils.getBoolean(
                        EnvManager.getInstance().application!!,
                        "default",
                        "keySlowDownDownloader",
                        false
                    )
                ) {
                    Thread.sleep(100L)
                }
                (clauseId as OutputStream).write(buffer, 0, length)
                Unit
            }
            12 -> {
                val activity = p1 as Activity
                // The task-manager event is sent before the delete command is even built, so it is
                // recorded whether or not the delete succeeds.
                MailHelper.getTaskManager().sendEvent(
                    activity,
                    "\ud234\ubc14_\uc77d\uae30_\uc0ad\uc81c",
                    null
                )
                val handler = typeKey as ReadToolbarHandler
                val account = handler.viewModel.account
                // The single message from clauseId is wrapped in a one-element list and deleted
                // for the viewer's account, and the Single is composed with the activity through
                // RxHelper.fromContext.
                val single = MessageCommands.deleteSentNoti(listOf(clauseId as DaumSentNotiMessage?), account)
                    .compose(RxHelper.fromContext(activity))
                // On success, a Function1Consumer with code 22 wraps a callback built with code 7.
                // On failure, one with code 23 wraps a callback built with code 8.
                val readToolbarResultCallback = ReadToolbarResultCallback(activity, handler, 7)
                val function1Consumer = Function1Consumer(22, readToolbarResultCallback)
                val readToolbarResultCallback2 = ReadToolbarResultCallback(activity, handler, 8)
                single.subscribe(function1Consumer, Function1Consumer(23, readToolbarResultCallback2))
            }
            13 -> {
                val account = p1 as Account
                // The account is stored as the default first. The app then goes home from the
                // BaseActivity in typeKey, with the optional Intent from clauseId and the flags
                // true and false.
                AppStartHelper.keepDefaultAccount(account)
                AppUtils.goHome(typeKey as BaseActivity, clauseId as Intent?, true, false)
                true
            }
            else -> {
                // Both progress values are widened to Long, so any Number subtype is accepted.
                val current = (p1 as Number).toLong()
                val total = (p2 as Number).toLong()
                val attachmentItem = (typeKey as UploadRequestInfo).attachmentItem
                // Keeps the attachment size equal to the reported total. For example, a size of
                // 1000 with a total of 2048 becomes 2048, so the notification below gets 2048 as
                // the size and, say, 512 as current.
                if (attachmentItem.size != total) {
                    attachmentItem.size = total
                }
                val reporter = clauseId as SendMailProgressReporter
                val attachmentItem1 = typeKey.attachmentItem
                Logger2.printLog(
                    Log.DEBUG,
                    "SendMailWorker",
                    "[SendMailWorder]  Cinnamon upload progress : checkIsStopped " + reporter.worker.isStopped + " , current: " + current
                )
                // A stopped worker cancels the send instead of posting progress, so this callback
                // posts no progress notification once the worker has stopped.
                if (reporter.worker.isStopped) {
                    reporter.worker.cancelSend()
                } else {
                    reporter.worker.notiManager.notifyUploadProgress(
                        reporter.worker.writeEntity?.subject ?: "",
                        attachmentItem1.size,
                        current,
                        null
                    )
                }
                Unit
            }
        }
    }
}
