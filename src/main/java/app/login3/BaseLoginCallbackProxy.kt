/*
 * Turns a login failure code into user feedback on the given activity, then passes the same
 * failure on to the wrapped callback. Subclasses supply the success path, while this failure path
 * is shared by all of them. Codes not listed in the when block show nothing but are still
 * forwarded.
 */
package app.login3

import app.notify2.MailNotifier
import android.util.Log
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import app.mail.util.MailUtils
import app.ui.Logger2
import dialog.showMaintenanceNoticeDialog
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo

abstract class BaseLoginCallbackProxy protected constructor(protected val activity: BaseActivity, protected val callback: LoginCallback?) : LoginCallback {
    /**
     * login fail 메시지 처리하기
     */
    override fun onFailure(errorCode: Int, errorMessage: String, loginId: String) {
        Logger2.printLog(Log.WARN, "UILoginCallbackErrorProxy", "onLoginFail errorCode=$errorCode errorMessage:$errorMessage loginId:" + Logger2.maskString(loginId))
        when (errorCode) {
            -11008 -> {
                // Only BaseAppCompatActivity can host this dialog, so other activities get no
                // message for this code.
                if (activity is BaseAppCompatActivity) {
                    // If errorMessage does not parse as a notice JSON, a notice built with -1 is
                    // shown instead, so the dialog still appears.
                    val info: MaintenanceNoticeInfo = MaintenanceNoticeInfo.fromJson(errorMessage) ?: MaintenanceNoticeInfo(-1)
                    showMaintenanceNoticeDialog(activity, loginId, info, NoOpAction.NO_OP)
                }
            }
            -11002 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, MailUtils.getStringResource(R.string.daum_error_account_login) + "(" + errorCode + ")", MailNotifier.TYPE_WARN)
            -10005, -11005 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, MailUtils.getStringResource(R.string.daum_error_account_login) + "(" + errorCode + ")", MailNotifier.TYPE_WARN)
            -10001 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, MailUtils.getStringResource(R.string.account_auth_fail_id_not_same), MailNotifier.TYPE_WARN)
            -11004 -> ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, loginId + " " + activity.getString(R.string.account_duplicate_message_finish), MailNotifier.TYPE_WARN)
        }
        // Runs after any message is shown; with a null callback the failure ends here.
        callback?.onFailure(errorCode, errorMessage, loginId)
    }
}
