/*
 * Adds a User-Agent header to each request passing through the chain, built from the Android
 * release, the default locale's language and country, the SDK service name and the app's version
 * name.
 */
package app.network2

import android.os.Build
import app.mail.util2.MailUtils
import app.util2.ViewUtils
import mail.login.MailLoginSdk
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val context = MailLoginSdk.context
        val serviceName = MailLoginSdk.serviceName

        val requestBuilder = chain.request().newBuilder()
        val osVersion = Build.VERSION.RELEASE
        val lang = Locale.getDefault().language
        val country = Locale.getDefault().country
        val packageManager = context.packageManager
        val packageName = context.packageName
        // Stays empty when the package manager is null or the package info or versionName is
        // missing, so the header then ends in a bare slash.
        var appVersion = ""

        if (packageManager != null) {
            val packageInfo = MailUtils.getPackageInfoOrNull(packageManager, packageName, 0)
            val version = packageInfo?.versionName
            appVersion = version?.let { it } ?: ""
        }

        // With Android 13, locale ko-KR, service mail and version 2.0, the header reads ExampleApp
        // (Linux; U; Android 13; ko-KR) DLSDKA/4.1.7 mail/2.0.
        val builder = ViewUtils.concat5ToBuilder("ExampleApp (Linux; U; Android ", osVersion, "; ", lang, "-")
        builder.append(country).append(") DLSDKA/4.1.7 ").append(serviceName).append("/")
        builder.append(appVersion)
        val userAgent = builder.toString()

        val newRequest = requestBuilder
            .addHeader("User-Agent", userAgent)
            .build()
        // addHeader appends, so a User-Agent already on the request stays alongside this one.
        return chain.proceed(newRequest)
    }
}
