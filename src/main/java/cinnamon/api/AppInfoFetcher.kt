package cinnamon.api

import api.ApiRequester
import api.IfModifiedSinceRequest
import api.ResponseLogMapper
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.update.EnvManager

class AppInfoFetcher : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val applicationContext = MailUtils.getApplicationInstance().applicationContext
        // Without a stored backup, drop the last-modified value so the full app info is requested
        if (PreferenceUtils.getString(applicationContext, "app_info_backup", "").length == 0) {
            ApiRequester.putPreference("appInfoLastModified", "")
        }
        // The stored int picks the base URL (0 when nothing is stored); a stored customAppInfoUrl
        // is taken instead, as CinnamonAPI.getAppInfoUrl takes it.
        val url = PreferenceUtils.getString(applicationContext, "default", "customAppInfoUrl", CinnamonClient.appInfoUrls[
                PreferenceUtils.getInt(
                        applicationContext,
                        0,
                        "default",
                        "AppInfoBaseUrlDev"
                )
        ])
        // The same key serves as the preference key and the last-modified key, so the stored date
        // and the request header stay in step.
        val appInfoKey = LastModifiedKey.appInfoKey
        val requestFunctionName = "CinnamonAPI\$getFromTenth." + url.substringAfterLast("/")
        // The request is conditional on the stored last-modified value. After the clearing above,
        // that value is empty.
        return ApiRequester.request(
            tag = null,
            requestFunctionName = requestFunctionName,
            request = { _, ifModifiedSince ->
                IfModifiedSinceRequest(
                    tag = requestFunctionName,
                    lastModifiedSupplier = appInfoKey,
                    url = url,
                    responseParser = ResponseMapper.appInfoParser
                ).request(ifModifiedSince as String?)
            },
            lastModified = appInfoKey,
            logMapper = ResponseLogMapper.JSON_LINE
        )
    }
}
