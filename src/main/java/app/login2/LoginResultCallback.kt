package app.login2

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.login.Login
import app.login.web.AuthStateHolder

/**
 * LoginBridgeFragment 의 액티비티 결과 콜백 (the login browser it opened has closed).
 */
class LoginResultCallback(val owner: LoginBridgeFragment, val kind: Int) : ActivityResultCallback<ActivityResult> {
    /**
     * Kind 0 ignores the result code and finishes only if the shared auth state is Login. Any
     * other kind finishes only on RESULT_OK.
     */
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                if (AuthStateHolder.stateFlow.value is Login) {
                    owner.listener?.finishWithResult()
                }
            }
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    owner.listener?.finishWithResult()
                }
            }
        }
    }
}
