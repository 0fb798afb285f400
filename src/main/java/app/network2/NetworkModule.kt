/*
 * Holds shared networking state: one ConnectionPool reused by every client ServiceFactory builds,
 * extra interceptor entries, and two lazy values built by ServiceFactory's instances.
 */
package app.network2

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object NetworkModule {

    val connectionPool = ConnectionPool()

    val interceptors: ArrayList<Any?> = ArrayList()

    val authRetrofit: Lazy<Any?> = lazy(ServiceFactory.authInstance)

    val apiRetrofit: Lazy<Any?> = lazy(ServiceFactory.apiInstance)

    fun addInterceptors(builder: OkHttpClient.Builder) {

        val interceptorList = ArrayList<Interceptor>()

        // Entries are only checked for null; none of them contributes an interceptor.
        for (element in interceptors) {
            // A null entry throws here, before the client is built.
            element!!
        }

        for (item in interceptorList) {
            builder.addNetworkInterceptor(item)
        }
    }
}
