package cinnamon.api

import api.ApiRequester
import api.IfModifiedSinceRequest
import api.ResponseLogMapper
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.update.EnvManager
import kotlin.text.StringsKt

class AppInfoFetcher : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val applicationContext = MailUtils.getApplicationInstance().applicationContext
        // Without a stored backup, drop the last-modified value so the full app info is requested
        if (PreferenceUtils.getString(applicationContext, "app_info_backup", "").length == 0) {
            ApiRequester.putPreference("appInfoLastModified", "")
        }
        // The stored int picks the base URL. It is 0 when nothing is stored.
        val url = CinnamonClient.appInfoUrls[
                PreferenceUtils.getInt(
                        EnvManager.getInstance().application,
                        0,
                        "default",
                        "AppInfoBaseUrlDev"
                )
        ]
        // The same key serves as the preference key and the last-modified key, so the stored date
        // and the request header stay in step.
        val appInfoKey = LastModifiedKey.appInfoKey
        val requestFunctionName = "CinnamonAPI\$getFromTenth." + StringsKt.M(
            url,
            "/"
        )
        // The request is conditional on the stored last-modified value. After the clearing above,
        // that value is empty.
        return ApiRequester.request(
            tag = null,
            requestFunctionName = requestFunctionName,
            request = IfModifiedSinceRequest(
                tag = requestFunctionName,
                preferenceKey = appInfoKey,
                param = url,
                mapper = ResponseMapper.appInfoParser,
                type = null
            ),
            lastModified = appInfoKey,
            logMapper = ResponseLogMapper.standard
        )
    }
}
