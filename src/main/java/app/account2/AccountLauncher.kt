/*
 * Starts two outside screens for the account flow. One is an app-store details page for a given
 * package. The other is the in-app browser opened on the unified accounts host's campaign page,
 * with its result returned through the caller's ActivityResultLauncher.
 */
package app.account2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import mail.login.AppInitializer
import mail.login.MailLoginSdk
import net.daum.mf.login.ui.browser.BrowserActivity

object AccountLauncher {

    const val NONE = 0x00000000

    /////////////////////////////////////////////////////////////////////
    // Constructor

    init {
        // Runs once, when the object is first used, so AppInitializer.initialize() has run before
        // either method reads MailLoginSdk.
        AppInitializer.initialize()
    }

    /////////////////////////////////////////////////////////////////////
    // Methods

    fun openMarketDetails(activity: Activity, packageName: String): Boolean = runCatching {
        // runCatching turns any exception from starting the activity, such as
        // ActivityNotFoundException when nothing handles market URIs, into false; NONE (0) is
        // passed as the request code.
        activity.startActivityForResult(
            Intent(Intent.ACTION_VIEW)
                .setData(
                    Uri.Builder()
                        .scheme("market")
                        .authority("details")
                        .appendQueryParameter("id", packageName)
                        .build()
                )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("overlay", true)
                .putExtra("callerId", activity.packageName), NONE
        )
    }.isSuccess

    fun openIntegrationLogin(context: Context, activityResultLauncher: ActivityResultLauncher<Intent>) {
        val intent =
            Intent(context, BrowserActivity::class.java).apply {
                // The host is read from MailLoginSdk.host on every call rather than fixed when the
                // object loads.
                putExtra(
                    "url",
                    "https://${MailLoginSdk.host.unifiedAccountsHost}/weblogin/unify_campaign?continue=https%3A%2F%2Fm.daum.net"
                )
            }
        activityResultLauncher.launch(intent)
    }
}
