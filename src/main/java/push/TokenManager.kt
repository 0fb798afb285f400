/*
 * Adds or deletes a push token for one account through CinnamonClient.callApi, logging each call
 * with a masked email and an abbreviated token. register and unregister differ in the last
 * CinnamonApiCall argument, 4 versus 5. In both, API failures are caught and logged rather than
 * thrown. register lives on the companion and needs no instance. cleanup only appears in the
 * unregister log line.
 */
package push

import android.util.Log
import app.folder.AppExecutor
import app.mail.util.MailUtils
import app.ui.Logger2
import app.update.EnvManager
import app.view.animation.maskEmail
import cinnamon.api.CinnamonApiCall
import cinnamon.api.CinnamonClient
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account

/**
 * The constructor token is only logged by markRegistered; unregister's own token parameter
 * shadows it, so the deleted token is always the argument.
 */
class TokenManager(val token: String, val cleanup: Boolean) {
    /**
     * Only logs; no API is called.
     */
    fun markRegistered(account: Account, deviceId: String) {
        Logger2.printLog(
            Log.INFO, TAG,
            "[PushRegi] ${account.email.maskEmail()} ADDED Already {deviceId:${deviceId}, token:${Logger2.abbreviate(token)}}"
        )
    }

    fun unregister(account: Account, deviceId: String, token: String, reason: String) {
        Logger2.printLog(
            Log.INFO, TAG,
            "[PushRegi] ${account.email.maskEmail()} DELETE TOKEN $reason cleanup:$cleanup {deviceId:${deviceId}, token:${Logger2.abbreviate(token)}}"
        )
        // Failures are logged and swallowed, so callers looping over accounts keep going.
        kotlin.runCatching { CinnamonClient.callApi(account, CinnamonApiCall(account, deviceId, token, 5)) }
            .onFailure { Logger2.error("extension", "tryIgnore", it) }
    }

    companion object {
        private const val TAG = "TokenManager"

        fun register(account: Account, deviceId: String, token: String, reason: String) {
            Logger2.printLog(
                Log.INFO, TAG,
                "[PushRegi] ${account.email.maskEmail()} ADD TOKEN $reason {deviceId:$deviceId, token:${Logger2.abbreviate(token)}}"
            )

            kotlin.runCatching {
                CinnamonClient.callApi(account, CinnamonApiCall(account, deviceId, token, 4))
            }.onFailure { Logger2.error("extension", "tryIgnore", it) }

            // This runs after the API attempt whether it succeeded or not, whenever force logging
            // or the hidden original-message setting is on.
            if (MailApplication.debugForceLog || EnvManager.getInstance().isHiddenShowOriginalMessage()) {
                AppExecutor.runOnMain(PushRegistrarInitializer.ON_TOKEN_ADDED_DEBUG)
            }
        }
    }
}
