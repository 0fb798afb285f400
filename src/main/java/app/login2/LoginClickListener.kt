/*
 * Click listener for LoginActivity whose action depends on kind: kind 0 goes back through the
 * back-pressed dispatcher, and any other kind opens the FAQ URL in a browser through the
 * activity's result launcher.
 */
package app.login2

import android.view.View
import navigation.MailUtils
import app.account2.LoginUrls
import net.daum.mf.login.ui.login.LoginActivity

/**
 * LoginActivity 클릭 리스너
 */
class LoginClickListener(val activity: LoginActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                this.activity.onBackPressedDispatcher.onBackPressed()
            }
            else -> {
                this.activity.activityResultLauncher.launch(MailUtils.createBrowserIntent(this.activity, LoginUrls.FAQ_URL))
            }
        }
    }
}
