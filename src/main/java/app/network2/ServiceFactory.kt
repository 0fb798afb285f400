/*
 * Acts as the lazy initializer for NetworkModule's two values: kind 0 builds a Retrofit for the
 * auth host, any other kind one for the API host. Both paths make Gson read only @Expose fields,
 * share NetworkModule.connectionPool, give the client a fresh WebCookieJar and a
 * UserAgentInterceptor, then let NetworkModule add its interceptors. Only the non-zero kind
 * returns a service, a KakaoAuthApi proxy; kind 0 returns null.
 */
package app.network2

import app.account2.WebCookieJar
import mail.login.MailLoginSdk
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceFactory(val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return if (this.kind == 0) {

            val authRetrofit = Retrofit.Builder()

            // The host is read when the lazy value is first accessed, not when ServiceFactory is
            // created.
            authRetrofit.baseUrl("https://" + MailLoginSdk.host.authHost)
            val gsonBuilder = com.google.gson.GsonBuilder()
            gsonBuilder.excludeFieldsWithoutExposeAnnotation()

            val converterFactory = GsonConverterFactory.create(gsonBuilder.create())

            authRetrofit.addConverterFactory(converterFactory)
            val clientBuilder = OkHttpClient.Builder()

            // Sharing one pool lets both clients reuse open connections.
            clientBuilder.connectionPool(NetworkModule.connectionPool)
            clientBuilder.cookieJar(WebCookieJar())
            clientBuilder.addInterceptor(UserAgentInterceptor())

            NetworkModule.addInterceptors(clientBuilder)

            val client = clientBuilder.build()
            authRetrofit.client(client)
            // The auth-host service this built has no calls left in the program, so nothing is
            // created from it and the lazy value is null.
            authRetrofit.build()
            null
        } else {

            val apiRetrofit = Retrofit.Builder()

            // KakaoAuthApi's /oauth/token path resolves against this API host, not the auth host.
            apiRetrofit.baseUrl("https://" + MailLoginSdk.host.apiHost)
            val gsonBuilder = com.google.gson.GsonBuilder()
            gsonBuilder.excludeFieldsWithoutExposeAnnotation()

            val converterFactory = GsonConverterFactory.create(gsonBuilder.create())

            apiRetrofit.addConverterFactory(converterFactory)
            val clientBuilder = OkHttpClient.Builder()

            clientBuilder.connectionPool(NetworkModule.connectionPool)
            clientBuilder.cookieJar(WebCookieJar())
            clientBuilder.addInterceptor(UserAgentInterceptor())

            NetworkModule.addInterceptors(clientBuilder)

            val client = clientBuilder.build()
            apiRetrofit.client(client)
            val retrofit = apiRetrofit.build()
            // The proxy is created here, so the lazy value holds the interface, not the Retrofit
            // instance.
            val apiService = retrofit.create(KakaoAuthApi::class.java)
            apiService
        }
    }

    companion object {
        /**
         * These kinds match invoke's branches: 0 takes the auth path, 1 the API path.
         */
        @JvmField
        val authInstance = ServiceFactory(0)

        @JvmField
        val apiInstance = ServiceFactory(1)
    }
}
