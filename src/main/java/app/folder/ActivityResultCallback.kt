package app.folder

import android.app.Activity
import androidx.activity.result.ActivityResult
import net.daum.android.mail.list.MailListActivity

/**
 * Hands the result of a screen the mail list opened back to the list, under the request code its
 * handleActivityResult switches on: kind 1 the search screen (991), any other kind the write screen
 * (998). A result reaching another activity is dropped.
 */
class ActivityResultCallback(private val activity: Activity, private val kind: Int) :
    androidx.activity.result.ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val requestCode = if (kind == 1) 991 else 998
        (activity as? MailListActivity)?.handleActivityResult(requestCode, result)
    }
}
