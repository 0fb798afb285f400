package app.browser

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.login.WebNavigator
import net.daum.mf.login.ui.MailBridgeActivity
import net.daum.mf.login.util.KakaoLoginWebReceiver
import net.daum.mf.login.util.LoginWebReceiver

/**
 * Kind 20: the login browser met the portal's login form (LoginUrls.isLoginFormUrl). Kind 9: the login browser met the portal's web login page. The sign-in bridge
 * (MailBridgeActivity, bridge mode 0: the sign-in screen) takes over; when it reports back,
 * KakaoLoginWebReceiver loads the page's continue address in the browser (or releases it).
 */
class ActivityLaunchLambda(
    private val kind: Int,
    private val activity: Activity,
    private val url: String,
    private val callback: WebNavigator,
    private val continueUrl: String?
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The page wants a sign-in first: after the bridge reports a login, LoginWebReceiver
            // loads url (the login form's "url" parameter) in the browser.
            20 -> {
                val receiver = LoginWebReceiver(callback, url, Handler(Looper.getMainLooper()))
                activity.startActivity(
                    Intent(activity, MailBridgeActivity::class.java)
                        .putExtra("bride_mode", 0)
                        .putExtra("result_receiver", receiver)
                )
            }
            9 -> {
                val receiver = KakaoLoginWebReceiver(url, callback, continueUrl.orEmpty(), Handler(Looper.getMainLooper()))
                activity.startActivity(
                    Intent(activity, MailBridgeActivity::class.java)
                        .putExtra("bride_mode", 0)
                        .putExtra("result_receiver", receiver)
                )
            }
        }
    }
}
