/*
 * Handles two steps of account setup on the setup screen, and the constructor argument order picks
 * which one. With the activity first, it takes a connection test result. A passing test saves the
 * account and verifies it, passing a new instance in the other mode as the completion callback, so
 * the two modes chain. A failing test shows an error dialog or a snackbar. With the account first,
 * it takes the boolean verification outcome and closes the screen. Both handlers return Unit
 * because the function type needs a value.
 */
package account.login

import app.base.ActivityState
import app.folder.AppUtils
import app.mail.util.MailUtils
import app.search.ui.ServiceLocator
import app.util2.ViewUtils
import dialog.CustomDialogBuilder
import dialog.DialogClickHandler
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import app.account.command.ConnectionTestResult
import push.PushRegistrar
import util.MailUtils.subscribeCompletableWithLog

class AccountLoginLambda private constructor(private val index: Int, private val account: Account,
                          private val activity: AccountAutoSettingActivity): (Any?) -> Any? {

    /**
     * Account first gives index 1, so invoke treats its argument as the verification outcome.
     */
    constructor(account: Account,activity: AccountAutoSettingActivity):this(1,account,activity)
    /**
     * Activity first gives index 0, so invoke treats its argument as a ConnectionTestResult.
     */
    constructor(activity: AccountAutoSettingActivity,account: Account):this(0,account,activity)

    private fun verifyAccount(result: ConnectionTestResult): Any {
    if (result.isSuccess) {
        AccountAutoSettingActivity.DEFAULT_FLAG
        val accountId = MailUtils.getAccount2().saveAndResetAuthFailCount(account)
        // A returned id of -1 counts as a failed save: verification is skipped and nothing is
        // shown.
        if (accountId != -1L) {
            account.setId(accountId)
            MailUtils.getAccount2().verifyAccount(activity, account, AccountLoginLambda(account, activity))
        }
    } else {
        AccountAutoSettingActivity.DEFAULT_FLAG
        val dialogBuilder = CustomDialogBuilder(activity)
        dialogBuilder.setTitle(R.string.error_auth_account_title)
        dialogBuilder.message = result.getResultMessage()
        dialogBuilder.setRightButtonText(R.string.dialog_button_ok)
        dialogBuilder.cancelClickListener = DialogClickHandler(4)
        val message = result.message
        dialogBuilder.subMessage = message
        try {
        // The dialog is shown only while the activity is resumed and not finishing. Otherwise, or
        // if showing it throws, the same two messages go to a snackbar, joined by a newline.
        if (activity.lifecycleState == ActivityState.RESUMED && !activity.isFinishing) {
            dialogBuilder.createDefaultDialog().show()
        } else {
            activity.showWarnSnackbar("${result.getResultMessage()}\n$message", null, null)
        }
        } catch (e: Exception) {
        activity.showWarnSnackbar(ViewUtils.concat3(result.getResultMessage(), "\n", message), null, null)
        }
    }
        return Unit
    }

    private fun successAccount(success: Boolean): Any {
        if (success) {
            PushRegistrar.INSTANCE_LAZY
            val pushRegistrar = PushRegistrar.INSTANCE_LAZY.value
            // Push registration gets a one-element list holding only this account, and the label
            // tags its log output.
            subscribeCompletableWithLog(pushRegistrar.register(listOf(account)), "regist_token(success_account)")
            AppUtils.goHome(activity, null, false, false)
        } else {
            MailHelper.makeToastFromResId(R.string.toast_common_fail).show()
        }
        // The screen closes on both outcomes, after either going home or showing the failure
        // toast.
        activity.finish()
        return Unit
    }

    override fun invoke(p1: Any?): Any {
        return when (index) {
            // A value of the wrong type for the mode chosen at construction throws
            // ClassCastException here.
            0 -> verifyAccount(p1 as ConnectionTestResult)
            else -> successAccount(p1 as Boolean)
        }
    }

}
