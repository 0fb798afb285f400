package login.result

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.login.web.AuthStateHolder
import mail.login.MailLoginSdk
import mail.util.MailUtils
import net.daum.mf.login.ui.MailBridgeActivity

/**
 * With mode 0 every result goes straight to handleResult. Other modes may open the
 * account-creation page instead.
 */
class MailLoginResultHandler(private val activity: MailBridgeActivity, private val mode: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                activity.handleResult(result)
            }

            else -> {
                if (result.resultCode == Activity.RESULT_OK) { // 로그인 후 계정이 없는 경우에는 웹생성 URL로 이동한다.
                    // The account the sign-in just produced (its portal id is the Daum id).
                    val account = AuthStateHolder.session
                    // The redirect needs RESULT_OK, a signed-in account, and a null or blank Daum
                    // id. Otherwise the result falls through to handleResult.
                    if (account != null && (account.portalId == null || account.portalId!!.isBlank())) {
                        activity.loginLauncher.launch(
                            MailUtils.createBrowserIntent(
                                activity,
                                Uri.parse("https://" + MailLoginSdk.host.host + "/mail/create")
                                    .buildUpon().appendQueryParameter("platform", "android")
                                    .toString()
                            )
                        )
                        // Skips handleResult, so the caller never sees this result.
                        return
                    }
                }
                activity.handleResult(result)
            }
        }
    }
}
