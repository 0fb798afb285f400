/*
 * Fetches the basic settings of an account whose incoming side is Cinnamon and copies its premium
 * flag and spam-URL notification flag into the account's settings. It then saves the forbidden
 * folder names as an app preference. A failed fetch is logged and changes no stored value.
 */
package app.account.command

import app.ui.LogHelper
import app.ui.Logger2
import app.update.EnvManager
import app.ui.model.NotModifiedException
import net.daum.android.mail.legacy.model.Account
import app.preference.PreferenceUtils
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI

suspend fun Account.CinnamonSettingsSync() {
    if (!isIncomingCinnamon) {
        return
    }

    // A 304 (NotModifiedException) is only logged with a prefix and any other error goes to the
    // error log; both give null, so the block below is skipped.
    val setting = try {
        CinnamonAPI.Settings.basicSetting(this)
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    setting?.let {
        settings.setIsPremiumUser(setting.premium.enable)
        settings.setSupportCheckSpamUrl(setting.enableSpamUrlNotification)

        val envManager = EnvManager.getInstance()
        // Forbidden folder names are stored as one comma-joined string (the folder dialog splits it
        // on ",").
        val exceptionRules = setting.forbiddenFolderNames.joinToString(",")
        PreferenceUtils.putString(
            envManager.application!!,
            "default",
            "key_forbidden_folder_name_list",
            exceptionRules
        )
    }
}
