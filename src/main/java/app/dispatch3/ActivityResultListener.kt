package app.dispatch3

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import lock.LockState
import session.SessionState

class ActivityResultListener : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // Result of the passcode screen. Only RESULT_OK releases the lock for this session; any
        // other result code, including cancel, leaves it locked. The screen is no longer up in
        // both cases.
        if (result.resultCode == Activity.RESULT_OK) {
            SessionState.active = true
            LockState.sessionFlag = false
        } else {
            SessionState.active = false
            LockState.sessionFlag = false
        }
    }

    companion object {
        val INSTANCE = ActivityResultListener()
    }
}
