/*
 * Holds the CinnamonApi clients with their different timeouts and picks between two server
 * families using account.isIncomingKakaoCinnamon. It also runs API calls blocking on the calling
 * thread. A base URL comes from an EnvManager dev code that indexes the URL arrays, or from
 * AppInfo when that code is zero or below. Clients read this choice only when they are built, so
 * reset must run after the choice changes. Calls go through ApiRequester inside runBlocking, on a
 * context of a SupervisorJob plus the IO dispatcher.
 */
package cinnamon.api

import android.util.Log
import api.ApiRequester
import api.ApiServiceFactory
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import kotlinx.coroutines.SupervisorJob
import app.util.Extensions

object CinnamonClient {
    /**
     * Indexed by cinnamonBaseUrlDevCode. Index 0 is never read, because only codes above zero use
     * this array.
     */
    val daumUrls = arrayOf(
        "https://cmail.mailone.example",
        "https://inhouse-cmail.mailone.example",
        "https://beta-cmail.mailone.example",
        "https://sandbox-cmail.mailone.example",
        "https://alpha-cmail.dev.mailone.example",
        "with phase"
    )
    /**
     * Indexed in the same way as daumUrls, but by kakaoCinnamonBaseUrlDevCode, and read through
     * kakaoBaseUrl.
     */
    val kakaoUrls = arrayOf(
        "https://cmail.mailtwo.example",
        "https://cbt-cmail.mailtwo.example",
        "https://cbt-cmail.mailtwo.example",
        "https://sandbox-cmail.mailtwo.example",
        "https://alpha-cmail.dev.mailtwo.example",
        "with phase"
    )
    val appInfoUrls = arrayOf(
        "https://mail1.mailone-cdn.example/mail_static/app/info/appinfo.mailone.json",
        "http://t1.beta.mailone-cdn.example/mailapp_info/appinfo.mailone.json"
    )

    /**
     * Timeouts are connect, read and write, in milliseconds. For example, shortTimeoutApi stops
     * connecting after 1 s and reading after 5 s. All five clients are built when the object is
     * first used, and building them already reads EnvManager and AppInfo.
     */
    var cinnamonApi: CinnamonApi = createApi(10000L, 30000L, 30000L)
    var shortTimeoutApi: CinnamonApi = createApi(1000L, 5000L, 30000L)
    var longTimeoutApi: CinnamonApi = createApi(10000L, 100000L, 100000L)
    /**
     * Kakao clients always use a 10 s connect timeout; only the read and write timeouts vary.
     */
    var kakaoApi: CinnamonApi = createKakaoApi(30000L, 30000L)
    var kakaoLongApi: CinnamonApi = createKakaoApi(100000L, 100000L)

    /** Builds the clients again, so that a changed base URL takes effect. */
    fun reset() {
        cinnamonApi = createApi(10000L, 30000L, 30000L)
        shortTimeoutApi = createApi(1000L, 5000L, 30000L)
        longTimeoutApi = createApi(10000L, 100000L, 100000L)
        kakaoApi = createKakaoApi(30000L, 30000L)
        kakaoLongApi = createKakaoApi(100000L, 100000L)
    }

    /**
     * A null account or a non-Kakao account gets the default client. The same test chooses the
     * long-timeout client and the headers below.
     */
    fun getCinnamonInterface(account: Account?): CinnamonApi {
        return if (account != null && account.isIncomingKakaoCinnamon) kakaoApi else cinnamonApi
    }

    fun longApiFor(account: Account?): CinnamonApi {
        return if (account != null && account.isIncomingKakaoCinnamon) kakaoLongApi else longTimeoutApi
    }

    /**
     * For Kakao accounts the third argument is a fixed host URL: dev code 0 gives the production
     * host and any other code the cbt host. Other accounts pass null.
     */
    fun headersFor(account: Account?, authToken: String?): LinkedHashMap<String, String> {
        return ApiServiceFactory.buildHeaders(
            account,
            authToken,
            if (account != null && account.isIncomingKakaoCinnamon) (if (EnvManager.getInstance().kakaoCinnamonBaseUrlDevCode == 0) "https://mail.mailtwo.example" else "https://cbt-mail.mailtwo.example") else null
        )
    }

    /**
     * Empties the saved app-info backup and the appInfoLastModified preference before subscribing
     * to AppInfo.updateAppInfo. success runs from doOnComplete, so it is not called if the update
     * ends in an error.
     */
    fun resetAppInfo(success: () -> Unit) {
        Logger2.printLog(
            Log.INFO,
            "DanteAPI",
            "[appinfo] api-reset"
        )
        PreferenceUtils.putString(
            MailApplication.getInstance().applicationContext,
            "app_info_backup",
            ""
        )
        ApiRequester.putPreference("appInfoLastModified", "")
        Extensions.subscribeWithLog(AppInfo.updateAppInfo().doOnComplete {
                success()
            }, "load appinfo:")
    }

    /**
     * Because this is a SupervisorJob, one failed child does not cancel the others; work is
     * dispatched on IO.
     */
    val apiContext: CoroutineContext = SupervisorJob().plus(kotlinx.coroutines.Dispatchers.IO)
    val apiScope: CoroutineScope = CoroutineScope(apiContext)

    /**
     * Blocks the calling thread until block finishes in the given context, then returns its value.
     */
    fun <T> runInContext(coroutineContext: CoroutineContext = apiContext, block: suspend () -> T): T {
        return runBlocking(coroutineContext, SuspendBlockRunner(block))
    }

    /**
     * Runs [apiCall] through ApiRequester on the calling thread and returns the response body
     * (callers cast it to the body type they asked for).
     */
    fun callApi(
        account: Account?,
        apiCall: suspend (String, String) -> Any?,
        fallback: (() -> Unit)? = null,
        commonErrorProcess: ((Account) -> Unit)? = null,
        coroutineContext: CoroutineContext = apiContext
    ): Any? {
        // The tag is taken on this thread before runBlocking, because callerTag reads a fixed
        // depth of the current thread's stack.
        val tag = callerTag()
        return runBlocking(
            coroutineContext, ApiRequestRunner(
                account, tag, apiCall, fallback, commonErrorProcess
            )
        )
    }

    /**
     * A dev code above zero picks daumUrls[devCode]; for example, code 2 uses the beta-cmail host.
     * A code of zero or below uses the URL from AppInfo.
     */
    fun createApi(connectTimeout: Long, readTimeout: Long, writeTimeout: Long): CinnamonApi {
        val devCode = EnvManager.getInstance().cinnamonBaseUrlDevCode
        val baseUrl =
            if (devCode > 0) daumUrls[devCode] else AppInfo.appInfo.cinnamonUrl
        return ApiServiceFactory.createApi(
            baseUrl, CinnamonApi::class.java,
            connectTimeout, readTimeout, writeTimeout
        )
    }

    fun createKakaoApi(readTimeout: Long, writeTimeout: Long): CinnamonApi {
        return ApiServiceFactory.createApi(
            kakaoBaseUrl, CinnamonApi::class.java, 10000L,
            readTimeout, writeTimeout
        )
    }

    /**
     * Read fresh on every access, but the Kakao clients keep the value they were built with until
     * reset runs.
     */
    val kakaoBaseUrl: String
        get() {
            val devCode = EnvManager.getInstance().kakaoCinnamonBaseUrlDevCode
            return if (devCode > 0) kakaoUrls[devCode] else AppInfo.appInfo
                .kakaoCinnamonUrl
        }

    /**
     * Repeats the URL choice of createApi and kakaoBaseUrl using the current settings. After a
     * dev-code change it can therefore differ from what the built clients use, until reset runs.
     */
    fun getBaseUrlFor(account: Account?): String {
        return if (account != null && account.isIncomingKakaoCinnamon) this.kakaoBaseUrl else {
            val devCode = EnvManager.getInstance().cinnamonBaseUrlDevCode
            if (devCode > 0) daumUrls[devCode] else AppInfo.appInfo.cinnamonUrl
        }
    }

    // "SimpleClassName.method" of the API caller, only when forced logging is on
    fun callerTag(): String {
        // Returns an empty tag when forced logging is off, skipping the stack walk.
        if (!MailApplication.debugForceLog) return ""
        // Index 4 is a fixed depth, so adding or removing frames between the API caller and this
        // method shifts which frame is read.
        val caller = Thread.currentThread()
            .getStackTrace()[4]
        // Keeps the class name after its last dot; for example, class a.b.Foo with method bar
        // gives Foo.bar. A name with no dot is kept whole.
        return caller.getClassName().substring(caller.getClassName().lastIndexOf(".") + 1) + "." + caller.getMethodName()
    }
}
