/*
 * Logs the error message of a failed Google API client connection under the GoogleLoginActivity's
 * log tag, as a debug message only, with no recovery attempt.
 */
package account.login

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import unnamed.CommonUtils

class GoogleConnectionFailedListener(activity: GoogleLoginActivity) : GoogleApiClient.OnConnectionFailedListener {
    val activity: GoogleLoginActivity
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        CommonUtils.logDebugMessage("onConnectionFailed    connectionResult  :", connectionResult.getErrorMessage(), activity.logTag)
    }

    init {
        this.activity = activity
    }
}
