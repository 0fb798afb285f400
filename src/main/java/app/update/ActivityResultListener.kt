/*
 * Handles an activity result. When fail is set, every result finishes the activity and shows a
 * toast. Otherwise it does nothing.
 */
package app.update

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.base.BaseActivity
import mail.sync4.MailHelper

class ActivityResultListener(
    private val activity: BaseActivity,
    private val fail: Boolean,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (fail) {
            activity.finish()
            MailHelper.makeToast("업데이트 하지 않으면 앱을 사용할 수 없습니다.").show()
        }
    }
}
