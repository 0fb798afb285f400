/*
 * Provides the callbacks for the Google sign-in screen, with the index fixed at construction
 * choosing the role. Indexes 0 and 1 handle a boolean outcome, index 3 handles the signed-in
 * account and tokens, and index 2 and anything above 3 handle errors. Index 3 either fills OAuth
 * credentials into the account the activity already holds, once the user id matches, or builds a
 * new account from the result and rejects duplicate emails. In both cases it then calls
 * GoogleLoginActivity.addAccount. Failures are reported through activity.failAccount with a
 * message string.
 */
package account.login

import app.folder.AppUtils
import app.mail.util.MailUtils
import app.ui.Logger2
import account.AccountManager2
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.Auth
import google.GoogleAccountResult
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

class GoogleLoginLambda(private val activity: GoogleLoginActivity,
                        private val index: Int
): (Any?) -> Any? {

    /**
     * Index 0 goes home on success or shows a failure toast, then signs out of the Google client
     * and always finishes. Index 1 refreshes the account list and restarts sign-in with the held
     * account's email on success, and finishes on failure.
     */
    private fun handleSignInResult(success: Boolean): Any? {
        when (index) {
            0 -> {
                if (success) {
                    AppUtils.goHome(activity, null, false, false)
                } else {
                    MailHelper.makeToastFromResId(R.string.toast_common_fail).show()
                }
                // finish google logged in session
                try {
                    (Auth.GoogleSignInApi.signOut(activity.googleApiClient!!))
                } catch (e: Exception) {
                    // A null googleApiClient makes the !! throw inside this try, so it is only
                    // logged and the screen still finishes.
                    Logger2.warn(e.message)
                }
                activity.finish()
            }
            else -> {
                if (success) {
                    activity.refreshAccountList()
                    // If the activity holds no account, nothing further happens and the screen
                    // stays open.
                    activity.account?.let { activity.startGoogleSignIn(it.email) }
                } else {
                    activity.finish()
                }
            }
        }
        return Unit

    }

    private fun handleError(error: Throwable): Any? {
        when (index) {
            2 -> {
                Logger2.error(activity.logTag, "GoogleLoginActivity#makeModel", error)
                if (error is UserRecoverableAuthException) {
                    // runOnUiThread makes the consent screen launch on the main thread, whichever
                    // thread calls this handler.
                    activity.runOnUiThread(ActivityResultRunnable(activity, error.intent))
                }
            }
            else -> {
                // Indexes 2 and above 3 differ only in this log label and in how the recovery
                // intent is started, here directly with request code 5002.
                Logger2.error(activity.logTag, "GoogleLoginActivity#successAccount", error)
                // A recoverable-auth error opens the consent screen; any other error fails the
                // sign-in, which hides the loading dialog and closes the screen.
                if (error is UserRecoverableAuthException) {
                    val recoveryIntent = error.intent
                    activity.startActivityForResult(recoveryIntent!!, 5002)
                } else {
                    if (error is NullPointerException) Logger2.error(activity.logTag, "Google auth is null")
                    activity.failAccount(activity.getString(R.string.error_auth_account_simple_message))
                }
            }
        }
        return Unit
    }

    override fun invoke(p1: Any?): Any? {
        return when (index) {
            0 -> handleSignInResult(p1 as Boolean)
            1 -> handleSignInResult(p1 as Boolean)
            2 -> handleError(p1 as Throwable)
            3 -> {
                // The result destructures into two pairs. The first pair's second slot holds the
                // user id. The second pair holds the password value in first and the token in
                // second.
                val (first, second) = p1 as GoogleAccountResult
                val account = activity.account
                val tag = activity.logTag
                if (account != null) {
                    // The comparison ignores case, so ids that differ only in letter case still
                    // match the held account.
                    if (account.incomingUserid.equals(first.second as String?, ignoreCase = true) == false) {
                        Logger2.error(tag, "Google Account not matched")
                        activity.failAccount(activity.getString(R.string.error_auth_account_simple_message))
                    } else {
                        // The same password value goes to both incoming and SMTP, and both switch
                        // to oauth2 with SMTP on port 587.
                        account.token = second!!.second as String?
                        account.incomingPassword = second.first as String?
                        account.smtpPassword = second.first as String?
                        account.incomingSecurity = "oauth2"
                        account.smtpSecurity = "oauth2"
                        account.smtpPort = 587
                        GoogleLoginActivity.addAccount(activity, account)
                    }
                } else {
                    try {
                        AccountManager2.EMAIL_PLUS_PATTERN

                        // accountPreset must be set here. If it is null, the !! throws and the
                        // catch below reports the generic authentication error.
                        val googleAccount = MailUtils.getAccount2().fromGoogleAccount(p1, activity.accountPreset!!)
                        // check duplicated account
                        if (!MailUtils.getAccount2().containsEmail(googleAccount.email)) {
                            GoogleLoginActivity.addAccount(activity, googleAccount)
                        } else {
                            // The message is the email followed directly by the string resource,
                            // with no separator added.
                            activity.failAccount(googleAccount.email + activity.getString(R.string.account_duplicate_message_finish))
                        }
                    } catch (e: Exception) {
                        // Any exception while building or checking the new account is logged under
                        // this same text, not only an id mismatch.
                        Logger2.error(tag, "Google Account not matched")
                        activity.failAccount(activity.getString(R.string.error_auth_account_simple_message))
                    }
                }
                return Unit
            }
            else -> handleError(p1 as Throwable)
        }
    }

}
