/*
 * Builds the two lazily created networking objects that NetworkClient holds, and the variant
 * number picks which one. Variant 0 makes a Retrofit instance for the SDK's API host. It adds
 * three interceptors in order: the KA header, then a bearer token when one is stored, then the
 * shared logging interceptor. Any other variant builds that logging interceptor.
 */
package app.network

import android.util.Log
import com.kakao.sdk.common.model.ServerHosts
import app.ui.Logger2
import com.kakao.sdk.auth.TokenManagerProvider
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient.Builder
import com.kakao.sdk.common.KakaoSdk

class ApiClientFactory (val variant: Int) : Function0<Any> {

    companion object {
        val clientFactory = ApiClientFactory(0)
        val loggerFactory = ApiClientFactory(1)
    }

    override fun invoke(): Any {
        return when (variant) {
            0 -> {
                val hosts: ServerHosts = KakaoSdk.hosts
                val url = "https://" + hosts.api
                NetworkClient.createRetrofit(url, Builder().apply {
                    // The KA header names the SDK, OS, app and device on each call.
                    val interceptor = Interceptor { chain ->
                        chain.proceed(chain.request().newBuilder().header("KA", KakaoSdk.applicationContextInfo.kaHeader).build())
                    }
                    this.addInterceptor(interceptor)
                    // The signed-in user's access token, when there is one.
                    this.addInterceptor(Interceptor { chain ->
                        val token = TokenManagerProvider.instance.manager.getToken()?.accessToken
                        chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
                    })
                    // Reading NetworkClient.logger here builds variant 1 on first use, so the
                    // client reuses the single interceptor held there.
                    this.addInterceptor(NetworkClient.logger.value as HttpLoggingInterceptor)
                })
            }
            else -> {
                HttpLoggingInterceptor { message -> Logger2.printLog(Log.INFO, "NetworkClient", message) }.apply {
                    // HEADERS logs request and response lines with their headers but no bodies.
                    // The Authorization value is redacted so tokens stay out of the log.
                    this.level = HttpLoggingInterceptor.Level.HEADERS
                    this.redactHeader("Authorization")
                }
            }
        }
    }
}
