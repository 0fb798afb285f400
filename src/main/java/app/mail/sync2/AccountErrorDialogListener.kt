/*
 * Handles button clicks from an account-error dialog in one of two modes, picked by which public
 * constructor built it. Both modes first run incShowAccount, then either restart login for the
 * failed account through a RestartLoginCallbackProxy on the activity, or open a notice page.
 */
package app.mail.sync2

import android.content.DialogInterface
import app.folder.AppUtils
import app.login3.RestartLoginCallbackProxy
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.update.EnvManager
import login.LoginInterface
import app.base.BaseSyncActivity
import net.daum.android.mail.legacy.model.Account

class AccountErrorDialogListener private constructor(
    val type: Int,
    val incShowAccount: () -> Unit,
    val activity: BaseSyncActivity,
    val errorAccount: Account,
) : DialogInterface.OnClickListener {

    /**
     * Differs from the other constructor only in argument order: activity before account gives
     * type 1, account before activity gives type 0.
     */
    constructor(incShowAccount: () -> Unit, activity: BaseSyncActivity, errorAccount: Account) : this(
        1, incShowAccount, activity, errorAccount
    )

    constructor(incShowAccount: () -> Unit, errorAccount: Account, activity: BaseSyncActivity) :
        this(0, incShowAccount, activity, errorAccount)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {
                incShowAccount.invoke()
                // A null incoming user id or any button other than positive skips both steps. The
                // integrated-account update runs before login starts.
                if (which == DialogInterface.BUTTON_POSITIVE && errorAccount.incomingUserid != null) {
                    MailUtils.updateIntegratedAccountIfNeeded(
                        errorAccount,
                        true,
                        errorAccount.incomingUserid!!,
                        errorAccount.email
                    )
                    LoginInterface.startLoginWithId(
                        activity, errorAccount,
                        "already integrated account error re-login", RestartLoginCallbackProxy(activity)
                    )
                }
            }
            else -> {
                incShowAccount.invoke()
                // -100 is not one of the DialogInterface button constants (-1, -2, -3), so this
                // branch runs only when a caller passes that value directly.
                when (which) {
                    -100 -> {
                        LoginInterface.startLoginWithId(activity, errorAccount,
                            "loginFailedCommonReLogin", RestartLoginCallbackProxy(activity)
                        )
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Falls back to the fixed default when nothing is stored.
                        val enterTime = PreferenceUtils.getString(
                            EnvManager.getInstance().application!!, "lastEnterNoticeTime",
                            "19820822000000"
                        )
                        AppUtils.openNotice(activity, enterTime, "104")
                    }
                }
            }
        }
    }

}
