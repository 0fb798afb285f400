/*
 * Activity result callback for LoginBridgeFragment that calls the listener's finishWithResult on
 * success, with kind choosing the test: kind 0 only checks whether the shared auth state is
 * currently Login and ignores the result, while any other kind requires RESULT_OK.
 */
package app.login2

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.login.web.AuthStateHolder
import app.login.Login
import app.login.TimestampedState

/**
 * 로그인 결과 핸들러
 */
class LoginResultHandler(val owner: LoginBridgeFragment, val kind: Int) : ActivityResultCallback<ActivityResult> {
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
