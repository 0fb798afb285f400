package api

import android.util.Log
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.ApiException
import app.ui.model.NotModifiedException
import login.LoginInterface
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

/**
 * Runs one request of the app's mail API with the account's login, and turns its HTTP response
 * into the body or an [ApiException].
 */
object ApiRequester {

    private const val TAG = "API_Common"

    /** Stores a value (a Last-Modified date) in the default preferences. */
    @JvmStatic
    fun putPreference(key: String, value: String) {
        PreferenceUtils.putString(MailApplication.getInstance().applicationContext, key, value)
    }

    @JvmStatic
    fun getPreference(key: String): String =
        PreferenceUtils.getString(MailApplication.getInstance().applicationContext, key, "")

    /**
     * Calls [apiCall] with the account's login data (cookies or token; "" without an account) and
     * "" as If-Modified-Since. A 401 gets one retry with a forced re-login, [fallback] being told
     * first; a second 401 runs [errorProcess] for the account. The body of a successful response
     * is returned; a result that is no HTTP response is returned as it is.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> request(
        account: Account?,
        tag: String,
        apiCall: suspend (String, String) -> Any?,
        fallback: (() -> Unit)?,
        errorProcess: ((Account) -> Unit)?
    ): T? {
        val first = apiCall(loginData(account, false), "")
        if (first !is Response<*>) return first as T?
        if (first.code() == 401 && account != null) {
            Logger2.printLog(Log.WARN, TAG, "[$tag] 401 retry with new login")
            fallback?.invoke()
            val second = apiCall(loginData(account, true), "")
            if (second !is Response<*>) return second as T?
            if (second.code() == 401) {
                errorProcess?.invoke(account)
            }
            return bodyOf(second, tag, account) as T?
        }
        return bodyOf(first, tag, account) as T?
    }

    /** The same for callers that hold the call as a plain function object. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("requestWithFunction")
    suspend fun request(
        account: Account?,
        tag: String,
        apiCall: Function3<*, *, *, *>,
        fallback: Function0<*>?,
        errorProcess: Function1<*, *>?
    ): Any? = request<Any?>(
        account,
        tag,
        apiCall as suspend (String, String) -> Any?,
        fallback?.let { { it.invoke(); Unit } },
        errorProcess?.let { process -> { a: Account -> (process as (Account) -> Any?).invoke(a); Unit } }
    )

    /**
     * A conditional request without account: [request] gets "" and the stored value of
     * [lastModified] as If-Modified-Since. A 304 is thrown as [NotModifiedException]; on success the
     * response's Last-Modified is stored under that key and the body returned. [logMapper] turns
     * the body into the log line.
     */
    @JvmName("requestIfModified")
    suspend fun request(
        tag: Account?,
        requestFunctionName: String,
        request: suspend (Any?, Any?) -> Any?,
        lastModified: () -> String,
        logMapper: ((Any?) -> Any?)?
    ): Any? {
        val key = lastModified()
        val ifModifiedSince = getPreference(key)
        val result = request(loginData(tag, false), ifModifiedSince)
        if (result !is Response<*>) return result
        if (result.code() == 304) throw NotModifiedException("$requestFunctionName not modified")
        val body = bodyOf(result, requestFunctionName, tag)
        result.headers()["Last-Modified"]?.let { putPreference(key, it) }
        if (logMapper != null) {
            Logger2.printLog(Log.VERBOSE, TAG, "[$requestFunctionName] " + logMapper(body))
        }
        return body
    }

    private fun loginData(account: Account?, forceUpdate: Boolean): String =
        if (account == null) "" else LoginInterface.getLoginData(account, forceUpdate)

    private fun bodyOf(response: Response<*>, tag: String, account: Account?): Any? {
        if (response.isSuccessful) return response.body()
        val code = response.code()
        if (code == 304) throw NotModifiedException("$tag not modified")
        val errorBody = try {
            response.errorBody()?.string() ?: ""
        } catch (e: Exception) {
            ""
        }
        Logger2.printLog(Log.WARN, TAG, "[$tag] fail code=$code")
        throw ApiException(code, "$tag fail", errorBody).also {
            if (account != null) it.accountId = account.id
        }
    }
}
