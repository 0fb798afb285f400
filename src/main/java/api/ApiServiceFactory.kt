package api

import auth.isIncomingOAuthCinnamon
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import net.daum.android.mail.legacy.model.Account
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients of the app's mail APIs and the request headers that carry an
 * account's login.
 */
object ApiServiceFactory {

    /** The client every API client is derived from; each derived client sets its own timeouts. */
    @JvmStatic
    val httpClient: OkHttpClient = OkHttpClient.Builder().build()

    /** A builder with the settings of [httpClient]. */
    @JvmStatic
    val clientConfig: OkHttpClient.Builder
        get() = httpClient.newBuilder()

    /**
     * A Retrofit client of [service] on [baseUrl] with the given timeouts in milliseconds. The base
     * URL is read once, so a later change of host needs a new client.
     */
    @JvmStatic
    fun <T> createApi(baseUrl: String, service: Class<T>, connectTimeout: Long, readTimeout: Long, writeTimeout: Long): T {
        val client = clientConfig
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            // String results (raw mail, address list, favicon, provider) come as the body text.
            .addConverterFactory(net.daum.android.mail.command.cinnamon.converter.ToStringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(service)
    }

    /**
     * Headers carrying the login of [account]: the Origin first when given, then the token as
     * "Authorization: Bearer ..." for OAuth accounts or the login cookies as "Cookie" for the others
     * (and for no account).
     */
    @JvmStatic
    fun buildHeaders(account: Account?, loginData: String?, origin: String?): LinkedHashMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        if (origin != null) {
            headers["Origin"] = origin
        }
        val data = loginData ?: ""
        if (account != null && account.isIncomingOAuthCinnamon()) {
            headers["Authorization"] = if (data.contains("Bearer")) data else "Bearer $data"
        } else {
            headers["Cookie"] = data
        }
        return headers
    }
}
