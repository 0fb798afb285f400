package app.dispatch3

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.MailUtils

class ActivityResultListener : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // Only RESULT_OK sets cacheFlag. Any other result code, including cancel, clears it.
        // sessionFlag is cleared in both cases.
        if (result.resultCode == Activity.RESULT_OK) {
            MailUtils.cacheFlag = true
            MailUtils.sessionFlag = false
        } else {
            MailUtils.cacheFlag = false
            MailUtils.sessionFlag = false
        }
    }

    companion object {
        val INSTANCE = ActivityResultListener()
    }
}
