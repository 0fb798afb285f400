/*
 * Starts account integration for an account and reports the outcome to a DaumLoginCallbackWrapper
 * built around a ReLoginCallback. The launcher is itself a function that takes a completion
 * callback, and invoking it launches. Mode 0 opens MailBridgeActivity with a result receiver, and
 * every other mode hands off to MailLoginSdk.startLogin. Both paths give notifyComplete to a
 * CancelCallback for the cancel case.
 */
package login2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import account.AccountManager2
import app.base.BaseActivity
import app.login3.LoginCallback
import app.login3.ReLoginCallback
import callbacks.DispatchLambda
import login.callback.DaumLoginCallbackWrapper
import mail.login.MailLoginSdk
import net.daum.android.mail.legacy.model.Account
import net.daum.mf.login.StartAccountIntegrationReceiver
import net.daum.mf.login.ui.MailBridgeActivity

class AccountIntegrationLauncher (
    private val account: Account,
    private val email: String,
    private val activity: BaseActivity,
    private val listener: LoginCallback,
    private val mode: Int
) : (() -> Unit) -> Unit {

    fun launchIntegration(notifyComplete: () -> Unit) {
        val callback = DaumLoginCallbackWrapper(account, email,
            ReLoginCallback(activity, account, AccountManager2.defaultPreset, listener))
        when (mode) {
            0 -> {
                val onSuccess = DispatchLambda(notifyComplete, account, callback, 14)
                val onCancelled = CancelCallback(notifyComplete, callback, 0)
                val scheduler = Handler(Looper.getMainLooper())
                val receivers =
                    StartAccountIntegrationReceiver({ onSuccess(it) }, onCancelled, scheduler)
                val intent = Intent(activity, MailBridgeActivity::class.java)
                // putExtra accepts the receiver only as a Parcelable or Serializable, and these
                // keys must match what the receiving activity reads.
                intent.putExtra("bride_mode", 1)
                intent.putExtra("result_receiver", receivers)
                activity.startActivity(intent)
            }
            else -> {
                MailLoginSdk.startLogin(
                    activity,
                    DaumLoginHelper.toMailLoginAccount(account),
                    { loginAccount ->
                        // As on cancel: the completion runs first, then the callback hears of the login.
                        notifyComplete()
                        callback.onLoginSuccess(loginAccount)
                    },
                    CancelCallback(notifyComplete, callback, 1)
                )
            }
        }
    }

    override fun invoke(notifyComplete: () -> Unit) {
        launchIntegration(notifyComplete)
    }
}
