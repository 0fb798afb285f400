/*
 * Builds the Retrofit clients for the mail REST API and exposes each endpoint as a blocking or Rx
 * call, grouped into nested objects by area. During object initialization one shared OkHttp
 * builder is configured, and createDaum/createKakao set timeouts and a phase-dependent base URL on
 * it to produce five interfaces; reset() rebuilds them when those inputs change.
 * getCinnamonInterface picks the kakao or daum interface from isIncomingKakaoCinnamon, and
 * setupHeader turns the login string into Cookie or Bearer Authorization headers plus an Origin.
 * Most endpoints hand a suspend Retrofit call to ApiWrapper.cinnamonCall, either run with
 * runBlocking or launched in a supervisor IO scope behind a Single. A few helpers call execute()
 * directly instead.
 */
package net.daum.android.mail.command.cinnamon.api

import retrofit2.awaitResponse

import net.daum.android.mail.addressbook.model.AddressItem
import android.text.TextUtils
import android.util.Log
import auth.isIncomingOAuthCinnamon
import com.google.gson.Gson
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.partner.model.KakaoPhase
import app.update.EnvManager
import app.folder.RxHelper
import app.ui.model.ApiException
import java.io.File
import java.util.concurrent.TimeUnit
import javax.mail.MessagingException
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import kotlin.coroutines.CoroutineContext
import app.ui.Logger2
import login.LoginType
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.converter.ToStringConverterFactory
import net.daum.android.mail.command.cinnamon.model.CinnamonVersion
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonBlockAddressList
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonDeleteResult
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailList
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailOffset
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMailList
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo
import net.daum.android.mail.command.cinnamon.model.mail.ModifyType
import net.daum.android.mail.command.cinnamon.model.mail.MoveWithAddressResult
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.command.cinnamon.model.notice.NoticeLastUpdateDateResponse
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelSendResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDraftOrSaveToMeResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonReserveResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResultV3
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelReservationParam
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonAccountsSetting
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage
import net.daum.android.mail.command.cinnamon.model.settings.MailApiStatusResponse
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import net.daum.android.mail.command.cinnamon.model.spam.CinnamonSpamUrlParam
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.model.SearchOptionModel
import net.daum.mf.login.model.MailLoginAccount
import phase.ServicePhase
import app.preference.PreferenceUtils
import session.LoginCookieManager
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import util.joinParams
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Singleton reached from Kotlin directly and from Java through instance. Its properties and init
 * block run in declaration order, so anything the init block touches must be declared above it.
 */
object CinnamonAPI {

    const val TAG = "CinnamonAPI"

    /**
     * Base URLs for the daum interfaces, indexed by EnvManager.cinnamonBaseUrlDevCode.
     * getBaseDaumUrl reads an entry only for indexes above 0, and any index past the last entry
     * throws ArrayIndexOutOfBoundsException. Because this is a var, replacing it has no effect on
     * built interfaces until reset() runs.
     */
    var daumCinnamonPhaseUrl: Array<String> = arrayOf(
        "https://api.mailservice.example",
        "https://inhouse-api.mailservice.example",
        "https://beta-api.mailservice.example",
        "https://sandbox-api.mailservice.example",
        "https://alpha-api.dev.mailservice.example",
        "with phase"
    )

    /**
     * Same layout as daumCinnamonPhaseUrl, but indexed by kakaoCinnamonBaseUrlDevCode and read by
     * getBaseKakaoUrl. getKakaoPhaseTOIndex yields 0, 2, 3 or 4 for this table.
     */
    var kakaoCinnamonPhaseUrl: Array<String> = arrayOf(
        "https://api.webmail.example",
        "https://cbt-api.webmail.example",
        "https://cbt-api.webmail.example",
        "https://sandbox-api.webmail.example",
        "https://alpha-api.dev.webmail.example",
        "with phase"
    )

    /**
     * App-info JSON locations, indexed by cinnamonBaseUrlDevCode in getAppInfoUrl. Unlike the two
     * API tables, index 0 is read here too.
     */
    var cinnamonPhaseAppinfoUrl: Array<String> = arrayOf(
        "https://static.mailcdn.example/mail_static/app/info/appinfo.json",
        "https://static.mailcdn.example/mail_static/app/info/appinfo.json",
        "http://beta.mailcdn.example/mailapp_info/appinfo.json",
        "http://beta.mailcdn.example/mailapp_info/appinfo.json",
        "http://beta.mailcdn.example/mailapp_info/appinfo.json",
        "withPhase"
    )

    /**
     * Connect timeout of 1s, used only by daumShortTimeout, so that quick checks fail fast when
     * the host cannot be reached.
     */
    const val NET_CONNECT_SHORT_TIMEOUT_MS = 1 * 1000
    const val NET_READ_WRITE_SHORT_TIMEOUT_MS = 5 * 1000  // 5s
    const val NET_READ_WRITE_TIMEOUT_MS = 30 * 1000  // 30s
    /**
     * Read and write timeout of 100s for the two long-timeout interfaces, which serve the search
     * and search-option calls.
     */
    private const val NET_READ_WRITE_LONG_TIMEOUT_MS =
        100 * 1000

    const val NET_READ_WRITE_LONG_ATTACH_TIMEOUT_MS = 180 * 1000  // 180s
    /**
     * Default connect timeout. It is set on the shared builder at creation and also passed
     * explicitly by every createDaum/createKakao call.
     */
    const val NET_CONNECT_TIMEOUT_MS = 10 * 1000  // 10s

    // Shared by every client; each create call overwrites its timeouts before building.
    private val cinnamonHttpCommonBuilder: OkHttpClient.Builder = createCinnamonHttpClientBuilder()

    /**
     * Equals the object itself and is exposed as a static field for Java callers. It must be
     * declared before the init block, because init calls createDaum through it and would otherwise
     * read it while it is still null.
     */
    @JvmField
    val instance: CinnamonAPI = this

    /**
     * General interface for daum accounts: 10s connect, 30s read, 30s write. It is also used when
     * no account is given.
     */
    var daumCinnamon: ICinnamonInterface
    /**
     * Quick-check interface: 1s connect, 5s read, 30s write. The notice and maintenance calls in
     * Data use it for every account type.
     */
    var daumShortTimeout: ICinnamonInterface
    /**
     * Long-timeout daum interface (10s connect, 100s read and write), returned by
     * getLongCinnamonInterface for non-kakao accounts.
     */
    private var daumCinnamonForLongTimeout: ICinnamonInterface
    /**
     * General interface for kakao accounts, with the same 10s/30s/30s timeouts as daumCinnamon.
     * The OAuthToken-based helpers also use it directly.
     */
    var kakaoCinnamon: ICinnamonInterface
    private var kakaoCinnamonForLongTimeout: ICinnamonInterface

    /**
     * Builds all five interfaces once, at first access to the object. The base URLs read here come
     * from EnvManager and AppInfo as they stand at that moment, so later changes to either need
     * reset().
     */
    init {
        daumCinnamon = instance.createDaum(
            NET_CONNECT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        daumShortTimeout = instance.createDaum(
            NET_CONNECT_SHORT_TIMEOUT_MS, NET_READ_WRITE_SHORT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        daumCinnamonForLongTimeout = instance.createDaum(
            NET_CONNECT_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS
        )
        kakaoCinnamon = instance.createKakao(
            NET_CONNECT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        kakaoCinnamonForLongTimeout = instance.createKakao(
            NET_CONNECT_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS
        )
    }

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in the scope.
     * Dispatchers.IO runs the network work off the caller's thread. The same context is the
     * default for runBlocking in blockCoroutine and blockCoroutineWithCinnamonCall.
     */
    private val cinnamonCoroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * Scope for the fire-and-forget launches made by singleCoroutineWithCinnamonCall. It is never
     * cancelled in this object, so launched calls run until ApiWrapper.cinnamonCall returns.
     */
    private val cinnamonCoroutineScope: CoroutineScope = CoroutineScope(cinnamonCoroutineContext)

    /**
     * A stored preference overrides the phase default. The "customAppInfoUrl" key in the "default"
     * file wins when it holds a value; otherwise the table entry for the current dev code is used.
     * For example, with dev code 2 and no preference, the third entry is returned.
     */
    @JvmStatic
    fun getAppInfoUrl(): String {
        val env = EnvManager.getInstance()
        val defaultUrl = cinnamonPhaseAppinfoUrl[EnvManager.getInstance().cinnamonBaseUrlDevCode]

        // Throws NullPointerException if EnvManager has no application set yet, so this must not
        // be called before that is initialized.
        return PreferenceUtils.getString(env.application!!, "default", "customAppInfoUrl", defaultUrl)
    }

    /**
     * Runs once, while the shared builder field initializes. MailApplication.debugForceLog is
     * therefore read only at that point, and reset() never adds or removes the logging
     * interceptor.
     */
    private fun createCinnamonHttpClientBuilder():
            OkHttpClient.Builder =
        OkHttpClient.Builder().apply {

            // Application interceptors run in the order they are added, so NetworkInterception
            // wraps everything added after it. The logging interceptor therefore sees the request
            // as NetworkInterception passes it on.
            addInterceptor(NetworkInterception())

            // Only a starting value: every createDaum/createKakao call overwrites it on this
            // shared builder before building.
            connectTimeout(NET_CONNECT_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)

            if (MailApplication.debugForceLog) {
                // BODY level logs full request and response bodies, including the Cookie or
                // Authorization headers built by setupHeader.
                addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            }
        }

    /**
     * Mutates the shared builder's timeouts and then builds a client from it. OkHttpClient copies
     * the builder's settings at build(), so clients built earlier keep their own timeouts. The
     * defaulted connectTimeout parameter is always passed explicitly by the callers in this
     * object.
     */
    private fun createDaum(connectTimeout: Int = NET_CONNECT_TIMEOUT_MS, readTimeout: Int, writeTimeout: Int) =
        (Retrofit.Builder().apply {

            client(cinnamonHttpCommonBuilder.apply {
                this.connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                this.readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                this.writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            }.build())

            // Resolved once per build, so a change of dev code or AppInfo only reaches requests
            // after reset().
            baseUrl(getBaseDaumUrl())
            // Retrofit asks converter factories in the order added. ToStringConverterFactory gets
            // the first chance, and Gson, which accepts any type, must stay last or it would take
            // every type.
            addConverterFactory(ToStringConverterFactory())
            addConverterFactory(GsonConverterFactory.create(Gson()))
            // Allows interface methods that return RxJava 2 types. The coroutine paths here use
            // Call plus awaitResponse instead.
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        }.build().create(ICinnamonInterface::class.java) as ICinnamonInterface)

    /**
     * Same construction as createDaum but with the kakao base URL. It shares the same mutable
     * builder, so each call's timeouts apply only to the client it builds.
     */
    private fun createKakao(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) =
        (Retrofit.Builder().apply {

            client(cinnamonHttpCommonBuilder.apply {
                this.connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                this.readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                this.writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            }.build())

            baseUrl(getBaseKakaoUrl())
            addConverterFactory(ToStringConverterFactory())
            addConverterFactory(GsonConverterFactory.create(Gson()))
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        }.build().create(ICinnamonInterface::class.java) as ICinnamonInterface)

    /**
     * LinkedHashMap keeps insertion order, so Origin, when present, comes before the credential
     * header. A null account skips both kakao and OAuth checks and yields only {"Cookie":
     * loginData}.
     */
    fun setupHeader(account: Account?, loginData: String): Map<String, String> = LinkedHashMap<String, String>().apply {
        if (account != null && account.isIncomingKakaoCinnamon()) {
            // Origin depends on the configured kakao phase
            if (EnvManager.getInstance().kakaoCinnamonBaseUrlDevCode == 0) {
                put("Origin", "https://mail.webmail.example")
            } else {
                put("Origin", "https://cbt-mail.webmail.example")
            }
        }
        if (account != null && account.isIncomingOAuthCinnamon()) {
            // A token that already contains "Bearer" anywhere is passed unchanged; otherwise the
            // prefix is added. For example, "abc" becomes "Bearer abc" and "Bearer abc" stays as
            // it is.
            put("Authorization", if (loginData.contains("Bearer")) loginData else "Bearer $loginData")
        } else {
            // Non-OAuth and null accounts send loginData as the raw Cookie value.
            put("Cookie", loginData)
        }
    }

    /**
     * For flows that only have an OAuthToken. The Origin is the CBT one whatever the configured
     * kakao phase is, unlike the account overload.
     */
    fun setupHeader(oauth: OAuthToken?): Map<String, String> = mapOf(
        "Authorization" to "Bearer ${oauth?.accessToken}",
        "Origin" to "https://cbt-mail.webmail.example"
    )

    /**
     * A null account, or any account for which isIncomingKakaoCinnamon is false, resolves to the
     * daum base URL. getCinnamonInterface and getLongCinnamonInterface use the same rule.
     */
    @JvmStatic
    fun getBaseUrl(account: Account?) = if (account?.isIncomingKakaoCinnamon() == true) {
        getBaseKakaoUrl()
    } else {
        getBaseDaumUrl()
    }

    fun getCinnamonInterface(account: Account?) =
        if (account?.isIncomingKakaoCinnamon() == true) {
            kakaoCinnamon
        } else {
            daumCinnamon
        }

    /**
     * Long-timeout (100s) variant of getCinnamonInterface. It is used by search, searchDetail and
     * searchOption, which can take longer on the server.
     */
    fun getLongCinnamonInterface(account: Account?) =
        if (account?.isIncomingKakaoCinnamon() == true) {
            kakaoCinnamonForLongTimeout
        } else {
            daumCinnamonForLongTimeout
        }

    /**
     * Dev code 0, or any negative value, defers to the URL from the loaded AppInfo; only a
     * positive code indexes the phase table. For example, code 3 gives daumCinnamonPhaseUrl[3].
     */
    private fun getBaseDaumUrl(): String {
        val index = EnvManager.getInstance().cinnamonBaseUrlDevCode
        return if (index > 0) daumCinnamonPhaseUrl[index] else AppInfo.appInfo.cinnamonUrl
    }

    /**
     * Same rule as getBaseDaumUrl, but using kakaoCinnamonBaseUrlDevCode, the kakao table and
     * AppInfo.kakaoCinnamonUrl.
     */
    private fun getBaseKakaoUrl(): String {
        val index = EnvManager.getInstance().kakaoCinnamonBaseUrlDevCode
        return if (index > 0) kakaoCinnamonPhaseUrl[index] else AppInfo.appInfo.kakaoCinnamonUrl
    }

    fun getAddressDeleteAddress(): String = AppInfo.appInfo.deleteAddressUrl

    // Rebuilds every interface so that changed base URLs take effect
    @JvmStatic
    fun reset() {
        // The timeout sets are the same as in the init block, so the only thing that can differ
        // after a reset is the base URLs. Threads already holding an old interface keep using it.
        daumCinnamon = createDaum(
            NET_CONNECT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        daumShortTimeout = createDaum(
            NET_CONNECT_SHORT_TIMEOUT_MS, NET_READ_WRITE_SHORT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        daumCinnamonForLongTimeout = createDaum(
            NET_CONNECT_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS
        )
        kakaoCinnamon = createKakao(
            NET_CONNECT_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS, NET_READ_WRITE_TIMEOUT_MS
        )
        kakaoCinnamonForLongTimeout = createKakao(
            NET_CONNECT_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS,
            NET_READ_WRITE_LONG_TIMEOUT_MS
        )
    }

    /**
     * CBT maps to index 2, not 1, so the second kakao table entry is never chosen through this
     * mapping. Every phase without a branch here maps to 0, which makes getBaseKakaoUrl fall back
     * to AppInfo.
     */
    @JvmStatic
    fun getKakaoPhaseTOIndex(phase: KakaoPhase): Int = when (phase) {
        KakaoPhase.CBT -> 2
        KakaoPhase.SANDBOX -> 3
        KakaoPhase.DEV -> 4
        else -> 0
    }

    // Maps the phase, by declaration order, to its index in the phase URL tables
    @JvmStatic
    fun getDaumPhaseTOIndex(phase: ServicePhase): Int = when (phase.ordinal) {
        // The first declared phase maps to the last URL index in use (4); any ordinal above 2
        // falls to 0, which makes getBaseDaumUrl defer to AppInfo. Reordering the ServicePhase
        // constants changes this result.
        0 -> 4
        1 -> 3
        2 -> 2
        else -> 0
    }

    /**
     * Walks the stack only when forced logging is on; otherwise it returns "" and skips the cost
     * of getStackTrace. The fixed index depends on how deep the call sits, so adding or removing a
     * wrapper level between the endpoint and this method changes which frame gets named.
     */
    private fun getCaller(): String = if (MailApplication.debugForceLog) {
        val stackTrace = Thread.currentThread().stackTrace[4]
        // Drops everything up to the first dot of the class name. For example, "a.b.C" becomes
        // "b.C", which is then joined with the method name.
        val caller = stackTrace.className.substring(stackTrace.className.indexOf(".") + 1)
        "$caller.${stackTrace.methodName}"
    } else {
        ""
    }

    /**
     * Blocks the calling thread until block completes on the IO dispatcher, and returns its value
     * or rethrows its exception. It must not be used where blocking the current thread is
     * unacceptable.
     */
    fun <T> blockCoroutine(coroutineContext: CoroutineContext = cinnamonCoroutineContext, block: suspend () -> T): T =
            runBlocking(coroutineContext) { block() }

    /**
     * Blocking entry point for most endpoints. apiCall gets two strings from
     * ApiWrapper.cinnamonCall. The lambdas in this object use the first as login data for
     * setupHeader and the second as the conditional value when a key getter is given. It returns
     * whatever cinnamonCall yields, which may be null.
     */
    fun <T> blockCoroutineWithCinnamonCall(coroutineContext: CoroutineContext = cinnamonCoroutineContext, account: Account?, apiCall: suspend (String, String) -> Response<T>, ifModifiedSinceKeyGetter: (() -> String)? = null, commonErrorProcess: (Throwable) -> T? = { null }): T? {
        // Taken before runBlocking, while the stack is still the caller's. Inside the coroutine
        // the code runs on an IO thread whose stack no longer contains the endpoint method.
        val caller = getCaller()
        return runBlocking(coroutineContext) {
            ApiWrapper.cinnamonCall(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess)
        }
    }

    /**
     * Single.create is lazy, so no request is made until subscription, and each subscription
     * launches a new coroutine and makes its own request. The emitter is handed to
     * ApiWrapper.cinnamonCall, which is therefore responsible for delivering success or error to
     * subscribers.
     */
    fun <T> singleCoroutineWithCinnamonCall(account: Account?, apiCall: suspend (String, String) -> Response<T>, ifModifiedSinceKeyGetter: (() -> String)? = null, commonErrorProcess: (Throwable) -> T? = { null }): Single<T> = Single.create({ emitter: SingleEmitter<T> ->
        val caller = getCaller()
        // The launch is not tied to the subscription, so disposing the Single does not cancel this
        // coroutine from here.
        cinnamonCoroutineScope.launch {
            ApiWrapper.cinnamonCall(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess, emitter)
        }
    }).compose(RxHelper.applyScheudlerSingle<T>())

    /**
     * Throws NullPointerException when the response has no body, as on a non-2xx answer. Network
     * errors from awaitResponse propagate to the caller through runBlocking.
     */
    fun check(account: Account?): CinnamonVersion = blockCoroutine { getCinnamonInterface(account).version().awaitResponse().body()!! }

    /**
     * Endpoints not tied to mail content: app info, notices, favicons, API status, IMAP profiles
     * and stickers. Most of them run without an account.
     */
    object Data {
        @JvmStatic
        fun appInfoWithTenth(): AppInfo? =
            blockCoroutine<AppInfo?> {
                // When no "app_info_backup" copy is stored, the saved appInfoLastModified value is
                // cleared first, so no earlier modification time is carried into this fetch.
                val applicationContext = MailApplication.getInstance().applicationContext
                if (PreferenceUtils.getString(applicationContext, "app_info_backup", "").isEmpty()) {
                    ApiWrapper.putPreference("appInfoLastModified", "")
                }
                // Parses the body with AppInfo.fromJson and maps failures to null.
                // CinnamonDataAppInfoWithTenthLambda is passed as the fourth argument to
                // requestGet.
                ApiWrapper.requestGet(getAppInfoUrl(), { AppInfo.fromJson(it) }, { null }, CinnamonDataAppInfoWithTenthLambda)
            }

        /**
         * Uses the short-timeout interface, so it gives up after 1s connect or 5s read. No key
         * getter is given, so the conditional argument carries no stored key.
         */
        @JvmStatic
        fun noticeLastUpdateDate(): NoticeLastUpdateDateResponse? = blockCoroutineWithCinnamonCall(account = null, apiCall = {
                useless, ifModifiedSince ->
            Logger2.debug(TAG, " [call getFaviconInfo] ifModifiedSince:$ifModifiedSince")
            daumShortTimeout.lastNoticeUpdatedDate().awaitResponse()
        })

        /**
         * Synchronous execute() on the caller's thread, outside ApiWrapper. Non-2xx answers return
         * null from body(), while I/O failures throw IOException to the caller.
         */
        @JvmStatic
        fun checkMaintenanceNotice(
            mailLoginAccount: MailLoginAccount,
            wwl: String?
        ): MaintenanceNoticeInfo? {
            // A null or empty wwl selects the interface overload without that argument, rather
            // than sending an empty value.
            return if (wwl != null && wwl.isNotEmpty()) {
                daumShortTimeout.maintenanceNotice(mapOf("Cookie" to LoginCookieManager.getCookie(mailLoginAccount)), wwl)
                    .execute().body()
            } else {
                daumShortTimeout.maintenanceNotice(mapOf("Cookie" to LoginCookieManager.getCookie(mailLoginAccount)))
                    .execute().body()
            }
        }

        /**
         * Coroutine variant for an Account. Headers come from setupHeader, so kakao accounts get
         * Origin and Bearer headers even though the request always goes through the daum
         * short-timeout interface.
         */
        @JvmStatic
        fun checkMaintenanceNotice(
            account: Account,
            wwl: String?
        ): MaintenanceNoticeInfo? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->

                        if (wwl != null && wwl.isNotEmpty()) {
                            daumShortTimeout.maintenanceNotice(setupHeader(account, cookie), wwl)
                                .awaitResponse()
                        } else {
                            daumShortTimeout.maintenanceNotice(setupHeader(account, cookie)).awaitResponse()
                        }
                    })
            }

        /**
         * The "faviconInfoLastModified" key lets ApiWrapper supply the stored conditional value.
         * That value reaches the server through faviconInfoWithPeach's ifModifiedSince argument.
         */
        @JvmStatic
        fun faviconInfoWithPeach(): String? =
            blockCoroutineWithCinnamonCall(account = null, apiCall = { useless, ifModifiedSince ->
                Logger2.debug(TAG, " [call getFaviconInfo] ifModifedSince:$ifModifiedSince")
                daumCinnamon.faviconInfoWithPeach(ifModifiedSince).awaitResponse()
            }, ifModifiedSinceKeyGetter = { "faviconInfoLastModified" })

        /**
         * Although account is nullable, it is asserted inside the call lambda, so a null account
         * fails with NullPointerException once the request runs.
         */
        fun checkMailApiStatus(account: Account?): MailApiStatusResponse? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        CheckMailApiStatusRequest(account!!)(cookie, ifModifiedSince)
                    })
        }

        /**
         * Blocking download delegated to ApiWrapper.downloadImapProviderProfile. Its result,
         * possibly null, is returned as is.
         */
        fun imapProviderProfile(filename: String): File? {
            return blockCoroutine { ApiWrapper.downloadImapProviderProfile(filename) }
        }

        /**
         * The conditional value comes from the "stickerLastModified" key (StickerLastModifiedKey), the key
         * the sticker loader clears to force a full fetch.
         */
        fun stickerInfo(): List<StickerPackageItem>? {
            // Both strings from the wrapper are passed straight to StickerInfoRequest.
            return blockCoroutineWithCinnamonCall(account = null, apiCall = { useless, ifModifiedSince ->
                StickerInfoRequest(useless, ifModifiedSince)
            }, ifModifiedSinceKeyGetter = StickerLastModifiedKey)
        }
    }

    /**
     * Address-book and sender-list endpoints. Every method here is blocking and goes through
     * blockCoroutineWithCinnamonCall with the account's interface.
     */
    object Address {
        @JvmStatic
        fun blockList(account: Account): List<String> {
            val result = blockCoroutineWithCinnamonCall<CinnamonBlockAddressList>(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call address blockList] ${account.email}")
                        getCinnamonInterface(account).getBlockAddessList(setupHeader(account, cookie)).awaitResponse()
            })
            // A failed or empty call yields an empty list, never null, so callers cannot tell a
            // failure from an empty block list.
            return result?.addresses ?: listOf()
        }
        /**
         * lastModified is the caller's own value passed to cinnamonAddressGet; the wrapper's
         * conditional string is not used. A null result becomes "".
         */
        fun get(account: Account, includeKakao: Boolean, lastModified: String): String {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        cinnamonAddressGet(account, includeKakao, lastModified, cookie)
                    }) ?: ""
        }
        /**
         * daumItem is cast to DaumAddressItem inside the request lambda, so any other AddressItem
         * subtype fails with ClassCastException when the call runs.
         */
        fun delete(account: Account, daumItem: AddressItem): Int? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        cinnamonAddressDelete(account, daumItem as DaumAddressItem, cookie)
                    })
        }
        fun add(account: Account, name: String, email: String): CinnamonAddAddressResponse? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        cinnamonAddressAdd(account, name, email, cookie)
                    })
        }
        /**
         * Comparing with true folds both a null result (failure) and false into false.
         * removeWhite, block and removeBlock follow the same rule.
         */
        fun white(account: Account, email: String): Boolean {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        cinnamonAddressWhite(account, email, cookie)
                    }) == true
        }
        fun removeWhite(account: Account, email: String): Boolean {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        cinnamonAddressRemoveWhite(account, email, cookie)
                    }) == true
        }

        fun block(account: Account, email: String): Boolean {
            return blockCoroutineWithCinnamonCall(
                account = account,
                apiCall = { cookie, ifModifiedSince ->
                    cinnamonAddressBlock(account, email, cookie)
                }
            ) == true
        }

        fun removeBlock(account: Account, email: String): Boolean {
            return blockCoroutineWithCinnamonCall(
                account = account,
                apiCall = { cookie, ifModifiedSince ->
                    cinnamonAddressRemoveBlock(account, email, cookie)
                }
            ) == true
        }
    }

    /**
     * Folder endpoints. The two helpers without an Account call execute() synchronously and return
     * the raw Response; the rest run through the coroutine wrapper.
     */
    object Folder {
        @JvmStatic
        fun listForToken(oauth: OAuthToken?): Response<Array<CinnamonFolderInfo>> {
            // Always uses the kakao interface with the OAuth header. Callers must check
            // isSuccessful themselves, and an IOException propagates.
            return kakaoCinnamon.folders(setupHeader(oauth)).execute()
        }

        @JvmStatic
        fun foldersForCookie(mailLoginAccount: MailLoginAccount): Response<Array<CinnamonFolderInfo>> {
            // Always uses the daum interface with the login cookie from LoginCookieManager,
            // synchronously on the caller's thread.
            return daumCinnamon.folders(mapOf("Cookie" to LoginCookieManager.getCookie(mailLoginAccount)))
                    .execute()
        }

        @JvmStatic
        fun list(account: Account): Array<CinnamonFolderInfo>? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call folder list] ${account.email}")
                        getCinnamonInterface(account).folders(setupHeader(account, cookie)).awaitResponse()
            })
        }

        @JvmStatic
        fun get(account: Account, folderId: String): CinnamonFolderInfo? = blockCoroutineWithCinnamonCall(account = account,
                apiCall = { cookie, ifModifiedSince ->
                    Logger2.debug(TAG, " [call folder info] ${account.email} folderId:$folderId")
                    getCinnamonInterface(account).folder(setupHeader(account, cookie), folderId).awaitResponse()
                })

        @JvmStatic
        fun create(account: Account, name: String): CinnamonFolderInfo? = blockCoroutineWithCinnamonCall(account = account,
                apiCall = { cookie, ifModifiedSince ->
                    Logger2.debug(TAG, " [call folder create] ${account.email} name:$name")
                    getCinnamonInterface(account).makeFolder(setupHeader(account, cookie), name).awaitResponse()
                })

        /**
         * Void? endpoints only signal outcome: the value is null whether or not the request
         * succeeded, so failures have to surface through ApiWrapper's error handling.
         */
        @JvmStatic
        fun delete(account: Account, folderId: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call folder delete] ${account.email} name:$folderId")
                        getCinnamonInterface(account).deleteFolder(setupHeader(account, cookie), folderId).awaitResponse()
                    })
        }

        @JvmStatic
        fun empty(account: Account, folderId: String): Void? = blockCoroutineWithCinnamonCall(account = account,
                apiCall = { cookie, ifModifiedSince ->
                    Logger2.debug(TAG, " [call folder empty] ${account.email} name:$folderId")
                    val response = getCinnamonInterface(account).emptyFolder(setupHeader(account, cookie), folderId).awaitResponse()

                    // 202: the server is still emptying the folder
                    if (response.code() == 202) {
                        // Throwing turns the accepted-but-pending answer into a failure of
                        // apiCall, so ApiWrapper.cinnamonCall handles it as an error instead of
                        // returning the response as a success.
                        throw ApiException(202, "$folderId empty is processing")
                    } else {
                        response
                    }
                })

        @JvmStatic
        fun seen(account: Account, folderId: String): Void? = blockCoroutineWithCinnamonCall(account = account,
                apiCall = { cookie, ifModifiedSince ->
                    Logger2.debug(TAG, " [call folder seen] ${account.email} name:$folderId")
                    getCinnamonInterface(account).seenFolder(setupHeader(account, cookie), folderId).awaitResponse()
                })

        /**
         * TrashIfUnSeenRequest is built per call from account and folderId, then invoked with the
         * wrapper's two strings.
         */
        fun trashIfUnSeen(account: Account, folderId: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        TrashIfUnSeenRequest(account, folderId)(cookie, ifModifiedSince)
                    })
        }
    }

    /**
     * Message endpoints. All of them block except moveWithAddress, which returns a lazy Single.
     */
    object Message {
        @JvmStatic
        fun list(account: Account, folderId: String, start: Int, count: Int): CinnamonMailList? {
            // start and count go to the server unchanged; no range check happens here.
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, "[call message list] ${account.email} folderId:$folderId start:$start count:$count")
                        getCinnamonInterface(account).list(setupHeader(account, cookie), folderId, start, count).awaitResponse()
                    })
        }

        @JvmStatic
        fun get(account: Account, mailId: String, headerFields: String): CinnamonMail? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, "[call getMessage] ${account.email} mailId:$mailId headerFields:$headerFields")
                        getCinnamonInterface(account).getMessage(setupHeader(account, cookie), mailId, headerFields, true).awaitResponse()
                    })
        }

        @JvmStatic
        fun raw(account: Account, mailId: String): String? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, "[call message raw] ${account.email} mailId:$mailId")
                        getCinnamonInterface(account).getMessageRaw(setupHeader(account, cookie), mailId).awaitResponse()
                    })
        }

        /**
         * messageIds is a single string passed through as is, so any joining of multiple IDs is
         * the caller's job.
         */
        @JvmStatic
        fun delete(account: Account, messageIds: String): CinnamonDeleteResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call message delete] ${account.email} mailIds:$messageIds")
                        getCinnamonInterface(account).deleteMessage(setupHeader(account, cookie), messageIds).awaitResponse()
                    })
        }

        /**
         * The array is wrapped in CinnamonDeleteReservationParam and sent as the request body.
         */
        @JvmStatic
        fun deleteReservation(account: Account, messageIds: Array<String>): CinnamonDeleteReservationResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call delete reservation] ${account.email} mailIds:$messageIds")
                        getCinnamonInterface(account).deleteReservation(setupHeader(account,
                                cookie), CinnamonDeleteReservationParam(messageIds)).awaitResponse()
                    })
        }

        /**
         * The ADD branch and the other branch differ only in which of the two nullable slots
         * carries param.action.param(); mailIdsParam is sent the same way in both. The validation
         * exception is raised inside the lambda, so it reaches ApiWrapper.cinnamonCall like any
         * other apiCall failure.
         */
        @JvmStatic
        fun modify(account: Account, param: CinnamonModifyParam): Void? {
            // When param.validate() fails, MessagingException is thrown before any request is made. ADD puts the
            // action in the first slot and every other type in the second.
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, "[call message modify] ${account.email} param:$param")

                        if (!param.validate()) throw MessagingException("no action")

                        if (param.type == ModifyType.ADD) {
                            getCinnamonInterface(account).modify(setupHeader(account, cookie), param.action.param(), null, param.mailIdsParam).awaitResponse()
                        } else {
                            getCinnamonInterface(account).modify(setupHeader(account, cookie), null, param.action.param(), param.mailIdsParam).awaitResponse()
                        }
                    })
        }

        @JvmStatic
        fun move(account: Account, toFolderId: String, mailIds: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call message move] ${account.email} toFolderId:$toFolderId mailIds:$mailIds")
                        getCinnamonInterface(account).move(setupHeader(account, cookie), toFolderId, mailIds).awaitResponse()
                    })
        }

        /**
         * Returns a Single, so nothing is sent until subscription, and each subscription sends
         * again. The sender addresses, source folder IDs and mail IDs are each joined from the
         * same messages list by joinParams.
         */
        @JvmStatic
        fun moveWithAddress(account: Account, messages: List<SMessage>, toFolderId: String): Single<MoveWithAddressResult> = singleCoroutineWithCinnamonCall(account,
                apiCall = { cookie, ifModifiedSince ->
                    val fromAddressParam = joinParams(messages, MoveWithAddressFromAddressParam)
                    val folderIdParam = joinParams(messages, MoveWithAddressFolderIdParam)
                    val mailIdListParam = joinParams(messages, MoveWithAddressMailIdParam)

                    Logger2.debug(TAG, " [call message moveWithAddress] ${account.email} toFolderId:$toFolderId")
                    Logger2.debug(TAG, " [call message moveWithAddress] param addr:$fromAddressParam")
                    Logger2.debug(TAG, " [call message moveWithAddress] param fromFolder:$folderIdParam")
                    Logger2.debug(TAG, " [call message moveWithAddress] param mailId:$mailIdListParam")

                    getCinnamonInterface(account).moveMessageByAddress(setupHeader(account, cookie), fromAddressParam, folderIdParam, mailIdListParam, toFolderId).awaitResponse()
                })

        /**
         * A failure yields null through the explicit commonErrorProcess, which matches the
         * default.
         */
        @JvmStatic
        fun checkSpamUrl(account: Account, header: String): CinnamonSpamUrlInfo? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.printLog(Log.INFO, TAG, " [call checkSpamUrl] ${account.email} header:$header")
                        val checkUrls = header.split(",").map {
                            // Splits on commas and trims each part. For example, "a.example,
                            // b.example" becomes ["a.example", "b.example"], while an empty header
                            // becomes a single empty string.
                            it.trim()
                        }
                        val param = CinnamonSpamUrlParam(ArrayList(checkUrls))
                        getCinnamonInterface(account).checkSpamUrl(setupHeader(account, cookie), param).awaitResponse()
                    }, commonErrorProcess = { null })
        }

        @JvmStatic
        fun offsetInFolder(account: Account, mailId: String): CinnamonMailOffset? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call message offsetInFolder] ${account.email} mailId:$mailId")
                        getCinnamonInterface(account).getMessageOffsetInFolder(setupHeader(account, cookie), mailId).awaitResponse()
                    })
        }

        /**
         * For the plain search only; detail searches are rejected before any request so callers
         * route them to searchDetail. range is inclusive: 0..19 sends 0 and 19.
         */
        @JvmStatic
        fun search(account: Account, keyword: String, option: SearchOptionModel, range: IntRange, nextOffset: String,
                   cancelRequest: CinnamonRequestCancel): SearchResponse? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call search] ${account.email} detailSearch:${option.isDetailSearch()} supportLunar:${option.supportLunar} options:${SearchOptionModel.toUIString(option.option)}")
                        if (option.isDetailSearch()) {
                            // The 501 code and the accountId let the error path tell which account
                            // and which kind of search was refused.
                            throw ApiException(501, "ensure total search").also {
                                it.accountId = account.id
                            }
                        }
                        val searchFunc = if (account.isIncomingKakaoCinnamon()) getLongCinnamonInterface(account)::search2 else getLongCinnamonInterface(account)::search

                        val request: Call<SearchResponse> = if (option.supportLunar) {
                            // With lunar support, the field-selection and offset arguments are
                            // both sent as null.
                            searchFunc(setupHeader(account, cookie), range.first, range.last, keyword, null, null)
                        } else {
                            // An empty nextOffset is sent as null rather than "", so a first page
                            // carries no offset.
                            searchFunc(setupHeader(account, cookie), range.first, range.last, keyword, SearchOptionModel.toSearchFieldParameterString(option.option), if (TextUtils.isEmpty(nextOffset)) null else nextOffset)
                        }

                        cancelRequest.setCanncellable { request.cancel() }

                        request.awaitResponse()
                    })
        }

        /**
         * Counterpart of search for detail options, with the reverse guard. Each hasOption check
         * puts keyword into its own argument slot, or null when false. The value 2 fills two
         * slots. For example, if only 1 and 8 pass, the first and fifth keyword arguments get
         * keyword and the other four are null.
         */
        @JvmStatic
        fun searchDetail(account: Account, keyword: String, option: SearchOptionModel, range: IntRange, nextOffset: String,
                         cancelRequest: CinnamonRequestCancel): SearchResponse? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call searchDetail] ${account.email} detailSearch:${option.isDetailSearch()} supportLunar:${option.supportLunar} options:${SearchOptionModel.toUIString(option.option)}")
                        if (!option.isDetailSearch()) {
                            throw ApiException(501, "ensure detail search").also {
                                it.accountId = account.id
                            }
                        }
                        val searchFunc = if (account.isIncomingKakaoCinnamon()) getLongCinnamonInterface(account)::searchDetail2 else getLongCinnamonInterface(account)::searchDetail
                        val request: Call<SearchResponse> = searchFunc(setupHeader(account, cookie), range.first, range.last,
                                option.searchFolderId,
                                if (option.hasOption(1)) keyword else null,
                                if (option.hasOption(2)) keyword else null,
                                if (option.hasOption(2)) keyword else null,
                                if (option.hasOption(4)) keyword else null,
                                if (option.hasOption(8)) keyword else null,
                                if (option.hasOption(16)) keyword else null,
                                if (TextUtils.isEmpty(nextOffset)) null else nextOffset
                        )

                        cancelRequest.setCanncellable { request.cancel() }

                        request.awaitResponse()
                    })

        }
    }

    /**
     * Composition endpoints: send, draft, save-to-me, reservation, upload URL and cancellations.
     * All block the caller and return null on failure.
     */
    object Send {
        fun send(account: Account, requestBody: CinnamonSendParam): CinnamonSendResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).send(setupHeader(account, cookie), requestBody).awaitResponse()
                    })
        }

        fun sendV3(account: Account, requestBody: CinnamonSendParam): CinnamonSendResultV3? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).sendV3(setupHeader(account, cookie), requestBody).awaitResponse()
                    })
        }

        /**
         * Delegates to requestUploadUrl with the login string and null as the last argument.
         */
        fun uploadUrl(account: Account, uploadRequestInfo: UploadRequestInfo): CinnamonUploadUrl? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        requestUploadUrl(account, uploadRequestInfo, cookie, null)
                    })
        }

        fun saveToMe(account: Account, requestBody: CinnamonSendParam): CinnamonDraftOrSaveToMeResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).saveToMe(setupHeader(account, cookie), requestBody).awaitResponse()
                    })
        }

        fun draft(account: Account, requestBody: CinnamonSendParam): CinnamonDraftOrSaveToMeResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).draft(setupHeader(account, cookie), requestBody).awaitResponse()
                    })
        }

        fun reserve(account: Account, requestBody: CinnamonSendParam): CinnamonReserveResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).reserve(setupHeader(account, cookie), requestBody).awaitResponse()
                    })
        }

        fun cancelSending(account: Account, messageId: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).cancelSending(setupHeader(account, cookie), messageId).awaitResponse()
                    })
        }

        /**
         * toAddrs is a single string passed through unchanged with the message ID.
         */
        fun cancelSent(account: Account, messageId: String, toAddrs: String): CinnamonCancelSendResult? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).cancelSent(setupHeader(account, cookie), messageId, toAddrs).awaitResponse()
                    })
        }

        /**
         * The mail ID travels in a CinnamonCancelReservationParam body, not as a plain argument.
         */
        fun cancelReservation(account: Account, mailId: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).cancelReservation(setupHeader(account, cookie), CinnamonCancelReservationParam(mailId)).awaitResponse()
                    })
        }
    }

    /**
     * Account and search settings, push options, quota and default sender. searchOption and
     * pushOptions also change state beyond the request itself.
     */
    object Settings {
        /**
         * Runs without an Account, so the wrapper's login string is ignored and the OAuth header
         * is used on the kakao interface. loginType is only logged.
         */
        fun basicSetting(loginType: LoginType, oauth: OAuthToken?): CinnamonBasicSetting? {
            return blockCoroutineWithCinnamonCall(account = null,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call basicSetting] loginType:$loginType")
                        kakaoCinnamon.getBasicSetting(setupHeader(oauth)).awaitResponse()
                    })
        }

        @JvmStatic
        fun basicSetting(account: Account):  CinnamonBasicSetting?{
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call basicSetting] ${account.email}")
                        getCinnamonInterface(account).getBasicSetting(setupHeader(account, cookie)).awaitResponse()
                    })
        }

        /**
         * Besides returning the options, it records on account.settings whether lunar search is
         * supported. That choice also selects the lunar branch later in search.
         */
        @JvmStatic
        fun searchOption(account: Account): SearchOption? {
            val searchOption = blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call searchOption] ${account.email}")

                        val searchOptionFunc = if (account.isIncomingKakaoCinnamon()) getLongCinnamonInterface(account)::getSearchOption2 else getLongCinnamonInterface(account)::getSearchOption

                        searchOptionFunc(setupHeader(account, cookie)).awaitResponse()
                    })
            // A null result leaves the stored search type unchanged.
            searchOption?.let { s ->
                if (s.isSupportLunar()) {
                    account.settings.setSupportSearchType("LUNAR")
                } else {
                    account.settings.setSupportSearchType("LEGACY")
                }
            }

            return searchOption
        }

        fun patchPushOption(account: Account, setting: PushOptions): Void? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).patchPushEnv(setupHeader(account, cookie), setting).awaitResponse()
                    })
        }

        /**
         * Kakao accounts never reach the network: they get a locally built PushOptions(false, "N")
         * wrapped as a successful Response.
         */
        @JvmStatic
        fun pushOptions(account: Account): PushOptions? {
            val pushOptions =  blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call pushOptions] ${account.email}")
                        if (account.isIncomingKakaoCinnamon()) {
                            Response.success(PushOptions(false, "N"))
                        } else {
                            getCinnamonInterface(account).getPushEnv(setupHeader(account, cookie)).awaitResponse()
                        }
                    }
            )

            // When the server left mailAppCmail unset, it is set to true locally and written back.
            // The returned object holds true even if that patch fails, because the patch result is
            // ignored.
            return pushOptions?.also { pOptions ->
                if (pOptions.mailAppCmail == null) {
                    Logger2.debug(TAG, "[call pushOptions] patch for empty cmail option")
                    pOptions.mailAppCmail = true
                    // A second blocking request made after the first has finished, on the same
                    // thread.
                    patchPushOption(account, pOptions)
                }
                Logger2.info(TAG, "[call pushOptions] response $pOptions")
            }
        }

        @JvmStatic
        fun usedQuota(account: Account): CinnamonQuotaUsage? {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        Logger2.debug(TAG, " [call usedQuota] ${account.email}")
                        getCinnamonInterface(account).getUsedQuota(setupHeader(account, cookie)).awaitResponse()
                    })
        }

        /**
         * Never returns null: a failed call yields a default CinnamonAccountsSetting, so callers
         * cannot tell failure from an empty setting.
         */
        fun cinnamonAccountSetting(account: Account): CinnamonAccountsSetting {
            return blockCoroutineWithCinnamonCall(account = account,
                    apiCall = { cookie, ifModifiedSince ->
                        getCinnamonInterface(account).getAccountsSetting(setupHeader(account, cookie)).awaitResponse()
                    }) ?: CinnamonAccountsSetting()
        }

        /**
         * accountIndex is sent as its decimal string, with a body that always marks the account as
         * default.
         */
        fun patchDefaultSenderAccount(account: Account, accountIndex: Long): Void? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                getCinnamonInterface(account).patchDefaultSenderAccountSetting(setupHeader(account, cookie), accountIndex.toString(), CinnamonDefaultSenderParam(true)).awaitResponse()
            })
        }
    }

    /**
     * List and delete for sent-notification mail; both block and return null on failure.
     */
    object SentNoti {
        fun list(account: Account, start: Int, count: Int): CinnamonSentNotiMailList? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                getCinnamonInterface(account).clist(setupHeader(account, cookie), start, count).awaitResponse()
            })
        }

        fun delete(account: Account, messageId: String): CinnamonDeleteResult? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                getCinnamonInterface(account).deleteSentNotiMessage(setupHeader(account, cookie), messageId).awaitResponse()
            })
        }
    }

    /**
     * Push token registration. Note that CinnamonTokenInfo takes token first and deviceid second,
     * the reverse of these methods' parameters.
     */
    object Token {
        fun register(account: Account, deviceid: String, token: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                getCinnamonInterface(account).registerTokens(setupHeader(account, cookie), CinnamonTokenInfo(token, deviceid)).awaitResponse()
            })
        }

        /**
         * tokenListLambda(account) builds the request function, which is then called with the
         * wrapper's two strings.
         */
        fun list(account: Account): CinnamonTokenList? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                tokenListLambda(account)(cookie, ifModifiedSince)
            })
        }

        fun unregister(account: Account, deviceid: String, token: String): Void? {
            return blockCoroutineWithCinnamonCall(account = account, apiCall = { cookie, ifModifiedSince ->
                getCinnamonInterface(account).unregisterTokens(setupHeader(account, cookie), CinnamonTokenInfo(token, deviceid)).awaitResponse()
            })
        }

        /**
         * Synchronous and outside the wrapper: the response is discarded and I/O errors propagate.
         * It always uses the kakao interface with the OAuth header.
         */
        fun unregister(oauth: OAuthToken?, deviceid: String, token: String) {
            kakaoCinnamon.unregisterTokens(setupHeader(oauth), CinnamonTokenInfo(token, deviceid))
                    .execute()
        }

        /**
         * Cookie-only counterpart that always uses the daum interface; its response is also
         * discarded.
         */
        fun unregister(cookies: String, deviceid: String, token: String) {
            daumCinnamon.unregisterTokens(mapOf("Cookie" to cookies), CinnamonTokenInfo(token, deviceid)).execute()
        }

    }
}
