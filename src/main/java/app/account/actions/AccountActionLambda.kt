/*
 * Runs one of three account actions, picked by type, on the value it is invoked with. Type 0 casts
 * the value to an Account and subscribes a SettingsCommand Completable, composed through RxHelper
 * and logged as "clean account data". Type 1 treats the value as a file path and offers that file
 * as a zip through a share intent. Any other type starts a fresh login for the Account.
 */
package app.account.actions

import android.app.Activity
import android.content.Intent
import app.account.command.SettingsCommand
import app.folder.RxHelper
import app.login3.RestartLoginCallbackProxy
import app.login3.LoginCallback
import app.base.BaseAppCompatActivity
import app.ui.FileUris
import app.view.animation.maskEmail
import app.mail.util2.MailUtils
import kotlin.jvm.internal.Lambda
import login.LoginInterface
import java.io.File
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.login.google.GoogleLoginToImapActivity
import io.reactivex.Completable

/**
 * Arity 1 fits the single Any? argument, so an instance can be passed wherever a one-argument
 * function is expected.
 */
class AccountActionLambda(val adapter: SettingsAdapter, val type: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(any: Any?) {
        when(type) {
            0 -> {
                val account = any as Account
                val completable = Completable.create(SettingsCommand(account, 5)).compose(RxHelper.fromMailPool<Any>())
                val actionListener = completable.compose(RxHelper.fromContext<Any>(adapter.context as Activity))
                MailUtils.subscribeCompletableWithLog(actionListener, "clean account data")
            }
            1 -> {
                var fileName = any as String
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(adapter.context, File(fileName)))
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.setType("application/zip")
                // resolveActivity returns null when no installed app accepts the intent. The share
                // is then skipped, so startActivity never throws ActivityNotFoundException here.
                if (share.resolveActivity(adapter.context.getPackageManager()) != null) {
                    adapter.context.startActivity(share)
                }
            }
            else -> {
                val account = any as Account
                if (account.isGmailWithToken()) {
                    val googleLoginIntent = Intent(adapter.context, GoogleLoginToImapActivity::class.java)
                    googleLoginIntent.putExtra("account", account)
                    adapter.context.startActivity(googleLoginIntent)
                } else {
                    // Accounts with a Gmail token go through GoogleLoginToImapActivity instead.
                    // Here the log reason masks the user id, and a null id is printed as "null".
                    LoginInterface.startLoginWithId(adapter.context as BaseAppCompatActivity, account, "startLoginWithId(${(account.incomingUserid)?.maskEmail()}) from experimental setting",
                            RestartLoginCallbackProxy(adapter.context as BaseAppCompatActivity, null as LoginCallback?))
                }
            }
        }
        return Unit
    }
}
