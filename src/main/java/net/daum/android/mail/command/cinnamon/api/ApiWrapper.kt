package net.daum.android.mail.command.cinnamon.api

import android.util.Log
import app.folder.AppUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.ApiException
import app.ui.model.NotModifiedException
import auth.isIncomingOAuthCinnamon
import io.reactivex.SingleEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.LoginInterface
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import java.io.File

/**
 * Runs one mail API request for an account: fetches the account's login data (cookie or OAuth
 * token), sends the stored Last-Modified value as If-Modified-Since when the call has a key for
 * it, and turns the answer into a body, a NotModifiedException (304) or an ApiException.
 */
object ApiWrapper {
    private const val TAG = "CinnamonAPI"

    /**
     * The login data the request headers are built from (CinnamonAPI.setupHeader): the access
     * token for OAuth accounts, the login cookies otherwise, and "" without an account.
     */
    fun loginData(account: Account?): String = when {
        account == null -> ""
        account.isIncomingOAuthCinnamon() -> account.oAuthToken?.accessToken ?: ""
        else -> LoginInterface.getLoginData(account, false)
    }

    /**
     * Sends the request and returns its body (null for an empty body). A 304 answer throws
     * NotModifiedException and any other failure ApiException. With commonErrorProcess every
     * failure is logged and handed to it, and its result is returned instead.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> wrap(
        account: Account?,
        caller: String?,
        apiCall: suspend (String, String) -> Response<out T>,
        ifModifiedSinceKeyGetter: (() -> String?)? = null,
        commonErrorProcess: ((Throwable) -> Any?)? = null
    ): T? {
        return try {
            val key = ifModifiedSinceKeyGetter?.invoke()
            val ifModifiedSince = if (key.isNullOrEmpty()) "" else getPreference(key)
            val response = apiCall(withContext(Dispatchers.IO) { loginData(account) }, ifModifiedSince)
            when {
                response.isSuccessful -> {
                    // The new Last-Modified value is kept for the next conditional request.
                    if (!key.isNullOrEmpty()) {
                        putPreference(key, response.headers()["Last-Modified"] ?: "")
                    }
                    response.body()
                }
                response.code() == 304 -> throw NotModifiedException("$caller not modified")
                else -> {
                    if (!key.isNullOrEmpty()) putPreference(key, "")
                    throw ApiException(response.code(), "$caller ${response.message()}", response.errorBody()?.string() ?: "").apply {
                        accountId = account?.id ?: -2L
                        setUrl(response.raw().request.url.toString())
                    }
                }
            }
        } catch (e: Throwable) {
            if (commonErrorProcess == null) throw e
            if (e is NotModifiedException) {
                Logger2.printLog(Log.WARN, TAG, "[$caller] ${e.localizedMessage}")
            } else {
                Logger2.error(TAG, "[$caller] ${account?.email?.let { Logger2.maskEmail(it) } ?: ""} fail", e)
            }
            commonErrorProcess(e) as T?
        }
    }

    /** The blocking form: a failure ends as the result of commonErrorProcess. */
    suspend fun <T> cinnamonCall(
        account: Account?,
        caller: String?,
        apiCall: suspend (String, String) -> Response<T>,
        ifModifiedSinceKeyGetter: (() -> String)?,
        commonErrorProcess: (Throwable) -> T?
    ): T? = wrap(account, caller, apiCall, ifModifiedSinceKeyGetter, commonErrorProcess)

    /**
     * The Single form: the body goes to onSuccess; a failure, or a null from commonErrorProcess,
     * goes to onError.
     */
    suspend fun <T> cinnamonCall(
        account: Account?,
        caller: String?,
        apiCall: suspend (String, String) -> Response<T>,
        ifModifiedSinceKeyGetter: (() -> String)?,
        commonErrorProcess: (Throwable) -> T?,
        emitter: SingleEmitter<T>
    ) {
        try {
            val result = try {
                wrap(account, caller, apiCall, ifModifiedSinceKeyGetter)
            } catch (e: Throwable) {
                commonErrorProcess(e) ?: throw e
            }
            if (result != null) {
                emitter.onSuccess(result)
            } else {
                emitter.tryOnError(NullPointerException("$caller returned no body"))
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        }
    }

    /**
     * A plain GET of url (the app info JSON), conditional on the stored Last-Modified value of the
     * key. A 304 answer or any failure gives onError's result.
     */
    suspend fun <T> requestGet(
        url: String,
        parse: (String) -> T?,
        onError: (Throwable) -> T?,
        ifModifiedSinceKeyGetter: (() -> String)? = null
    ): T? = withContext(Dispatchers.IO) {
        val key = ifModifiedSinceKeyGetter?.invoke()
        try {
            val builder = Request.Builder().url(url).get()
            val lastModified = if (key.isNullOrEmpty()) "" else getPreference(key)
            if (lastModified.isNotEmpty()) builder.header("If-Modified-Since", lastModified)
            httpClient.newCall(builder.build()).execute().use { response ->
                when {
                    response.isSuccessful -> {
                        val body = response.body?.string() ?: ""
                        val result = parse(body)
                        if (!key.isNullOrEmpty()) putPreference(key, response.header("Last-Modified") ?: "")
                        result
                    }
                    response.code == 304 -> onError(NotModifiedException("$url not modified"))
                    else -> {
                        if (!key.isNullOrEmpty()) putPreference(key, "")
                        onError(ApiException(response.code, url))
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.error(TAG, "requestGet $url", e)
            if (!key.isNullOrEmpty()) putPreference(key, "")
            onError(e)
        }
    }

    /** Fetches the IMAP provider profile into filename, or keeps the cached file on 304. */
    suspend fun downloadImapProviderProfile(filename: String): File? = ImapProviderProfileLoader(filename).invoke()

    fun getPreference(key: String): String =
        PreferenceUtils.getString(MailApplication.getInstance().applicationContext, key, "")

    fun putPreference(key: String, value: String) {
        PreferenceUtils.putString(MailApplication.getInstance().applicationContext, key, value)
    }

    fun getUserAgent(): String = AppUtils.getUserAgent()

    fun getReferer(): String = "mango://"

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(NetworkInterception()).build()
    }
}
