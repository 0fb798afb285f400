/*
 * Delivers the result of an account-integration screen through a ResultReceiver, turning the
 * returned bundle into a MailLoginAccount and handing it to onResult or onCancelCallback. Because
 * a Handler is always passed in, ResultReceiver posts each result onto that Handler's thread
 * before calling back.
 */
package net.daum.mf.login

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver

import androidx.core.os.BundleCompat

import net.daum.mf.login.model.MailLoginAccount

/**
 * 계정 통합 결과를 받는 리시버. 결과 : [MailLoginAccount]
 */
internal class StartAccountIntegrationReceiver(
    private val onResult: (MailLoginAccount) -> Unit,
    private val onCancelCallback: () -> Unit,
    handler: Handler,
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, data: Bundle?) {
        val account = data?.let { bundle ->
            val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                BundleCompat.getParcelable(bundle, "key.mail.login.account", MailLoginAccount::class.java)
            } else {
                // Before Android 14 the untyped lookup is filtered with isInstance, so a
                // parcelable of another type becomes null instead of a failed cast.
                bundle.getParcelable<Parcelable>("key.mail.login.account")
                    ?.takeIf { MailLoginAccount::class.java.isInstance(it) }
            }
            parcelable as MailLoginAccount?
        }

        when (resultCode) {
            Activity.RESULT_OK -> {
                if (account != null) {
                    onResult(account)
                } else {
                    onCancelCallback()
                }
            }
            else -> {
                onCancelCallback()
            }
        }
    }
}
