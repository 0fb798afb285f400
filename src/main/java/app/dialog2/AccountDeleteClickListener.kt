/*
 * Handles the buttons of a confirmation dialog in one of two modes, fixed by which constructor
 * built the listener. Mode 0 deletes a list of messages with the reservation or normal delete
 * command behind a loading dialog, sending the outcome to ActionResultHandler instances on the
 * host. Mode 1 first runs the stored callback and then, depending on the button, either converts
 * an in-house account to plain server settings or deletes it and finishes the activity. Each
 * constructor fills only the lateinit fields its own mode reads, and reading any other one throws
 * UninitializedPropertyAccessException.
 */
package app.dialog2

import net.daum.android.mail.legacy.model.SMessage
import account.AccountDeleter
import account.AccountManager2
import android.content.DialogInterface
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import app.base.BaseSyncActivity
import app.folder.AppUtils
import app.folder.RxHelper
import app.command.MessageCommands
import app.mail.sync2.FinishActivityRunnable
import app.mail.util2.MailUtils
import auth.token.TokenType
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import io.reactivex.internal.functions.Functions

class AccountDeleteClickListener : DialogInterface.OnClickListener {
    private var isReservationMail = false
    /**
     * Set only by the message constructor; mode 0 reads it together with messages and host.
     */
    private lateinit var activity: BaseActivity
    private lateinit var syncActivity: BaseSyncActivity
    private lateinit var messages: ArrayList<SMessage>
    private lateinit var host: ListActionHelper
    /**
     * Set only by the account constructor; mode 1 invokes it and also reads account and
     * syncActivity.
     */
    private lateinit var cb: Function0<Unit>
    private lateinit var account: Account
    /**
     * Set to 0 by the message constructor and to 1 by the account constructor; onClick sends any
     * value other than 0 down the account path.
     */
    private val mode: Int

    /**
     * Account variant: the parameter named host is the no-argument callback stored in cb, not a
     * ListActionHelper.
     */
    constructor(host: Function0<Unit>, isReservationMail: Boolean, account: Account, activity: BaseSyncActivity) {
        mode = 1
        this.cb = host
        this.isReservationMail = isReservationMail
        this.account = account
        this.syncActivity = activity
    }

    constructor(isReservationMail: Boolean, activity: BaseAppCompatActivity, messages: ArrayList<SMessage>, host: ListActionHelper) {
        mode = 0
        this.isReservationMail = isReservationMail
        this.activity = activity
        this.messages = messages
        this.host = host
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Reservation mail uses the reservation delete command. Both commands get the same
                    // loading dialog.
                    val obs = if (isReservationMail) {
                        MessageCommands.deleteReservationMessages(activity, messages).compose(RxHelper.singleLoadingDialog(activity))
                    } else {
                        MessageCommands.deleteMessages(activity, messages).compose(RxHelper.singleLoadingDialog(activity))
                    }
                    // doOnError and doOnSuccess only observe the Single; the host handler gets the
                    // throwable with code 14 or the result with code 15, and nothing runs until
                    // the subscription below.
                    val withSuccess = obs.doOnError(Function1Consumer(2, ActionResultHandler(host, 14)))
                    val withError = withSuccess.doOnSuccess(Function1Consumer(3, ActionResultHandler(host, 15)))
                    // Starts the delete; the tag carries the flag, e.g. "innerDelete
                    // isReservationMail=true".
                    MailUtils.subscribeSingleWithLog(withError, "innerDelete isReservationMail=$isReservationMail")
                } else {
                    // Any non-positive button only closes the dialog, and no command is built.
                    MailUtils.dismissSafely(dialog)
                }
            }
            else -> {
                // Runs before the button is examined, so it happens for positive, negative and
                // neutral alike.
                cb.invoke()
                val onClickActionEmpty = Functions.EMPTY_ACTION
                val onWorkActionEmpty = Functions.emptyConsumer<Any?>()
                // Positive and neutral both end in a deletion; negative does nothing beyond the
                // callback above.
                if (which != DialogInterface.BUTTON_NEUTRAL) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isReservationMail) {
                            if (AccountManager2.EMAIL_PLUS_PATTERN == null) {
                            }
                            // convert the in-house account to plain incoming/outgoing server settings
                            account.incomingType = 1
                            account.accountType = TokenType.PLAIN
                            account.userid = account.email.substringBefore("@")
                            account.name = account.userid
                            account.description = account.email
                            account.token = ""
                            account.incomingUserid = account.email
                            account.incomingType = 1
                            account.incomingPassword = ""
                            // Host, security and port for both the incoming and the SMTP server
                            // are copied from AppInfo.appInfo.inhouseMigrationInfo.
                            account.incomingHost = AppInfo.appInfo.inhouseMigrationInfo.incomingHost
                            account.incomingSecurity = AppInfo.appInfo.inhouseMigrationInfo.incomingSecurity
                            account.incomingPort = AppInfo.appInfo.inhouseMigrationInfo.incomingPort
                            account.smtpUserid = account.email
                            account.smtpPassword = ""
                            account.smtpHost = AppInfo.appInfo.inhouseMigrationInfo.smtpHost
                            account.smtpSecurity = AppInfo.appInfo.inhouseMigrationInfo.smtpSecurity
                            account.smtpPort = AppInfo.appInfo.inhouseMigrationInfo.smtpPort
                            // The stored account is deleted, the rewritten object is then saved
                            // with updateAccount, and only after that is the manual
                            // incoming-setting screen opened with it.
                            AccountDeleter(account).deleteAccount()
                            AccountManager2.instance.updateAccount(account)
                            AppUtils.openManualIncomingSetting(syncActivity, account, true, 1)
                        } else {
                            if (AccountManager2.EMAIL_PLUS_PATTERN == null) {
                            }
                            // The deletion result is combined with a
                            // FinishActivityRunnable, then subscribed with a log tag.
                            val result = AccountManager2.instance.deleteAccount(syncActivity, account)
                            val finishActivityRunnable = FinishActivityRunnable(syncActivity, 0)
                            // doAfterTerminate runs the FinishActivityRunnable after either
                            // completion or error, so the activity is finished whatever the
                            // outcome; this branch passes 0 and the neutral branch passes 1.
                            val deletion = result.doAfterTerminate(finishActivityRunnable)
                            // Subscribing starts the deletion; before this point nothing has been
                            // removed.
                            MailUtils.subscribeCompletableWithLog(deletion, "delete account inhouse")
                        }
                    }
                } else {
                    if (AccountManager2.EMAIL_PLUS_PATTERN == null) {
                    }
                    // Same deletion as the positive non-reservation branch, except that the
                    // runnable gets 1 instead of 0.
                    val result = AccountManager2.instance.deleteAccount(syncActivity, account)
                    val finishActivityRunnable = FinishActivityRunnable(syncActivity, 1)
                    val deletion = result.doAfterTerminate(finishActivityRunnable)
                    MailUtils.subscribeCompletableWithLog(deletion, "delete account inhouse")
                }
            }
        }
    }
}
