/*
 * Handles clicks in GoogleLoginActivity. A callType of 0 adds a Google account through system
 * settings, and any other value signs in with the account whose name is the clicked view's tag.
 */
package account.login

import android.content.Intent
import android.view.View
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

class GoogleLoginClickListener(activity: GoogleLoginActivity, val callType: Int) : View.OnClickListener {
    val activity: GoogleLoginActivity
    override fun onClick(view: View) {
        when (callType) {
            0 -> {
                activity.needsAccountRefresh = true
                val intent = Intent("android.settings.ADD_ACCOUNT_SETTINGS")
                intent.putExtra("account_types", arrayOf("com.google"))
                // If no settings screen can handle the intent, sign-in starts with no preselected
                // account. Otherwise the result returns under request code 5004.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 5004)
                } else {
                    activity.startGoogleSignIn(null)
                }
            }
            else -> {
                // resultPending stops repeated taps from starting a second sign-in.
                if (!activity.resultPending) {
                    activity.resultPending = true
                    val account = view.getTag() as String
                    activity.startGoogleSignIn(account)
                }
            }
        }
    }

    init {
        this.activity = activity
    }
}
