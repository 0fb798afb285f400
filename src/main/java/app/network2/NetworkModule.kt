package app.network2

import net.garrobex.HttpClientConfig
import net.garrobex.Interceptor

object NetworkModule {

    /**
     * Created once and reused by every client that ServiceFactory builds.
     */
    val connectionPool = com.google.firebase.perf.metrics.e_2(10)

    val interceptors: ArrayList<Any?> = ArrayList()

    /**
     * Each lazy runs its ServiceFactory once, on first access, and keeps that result afterwards.
     */
    val authRetrofit: Lazy<Any?> = lazy(ServiceFactory.authInstance)

    val apiRetrofit: Lazy<Any?> = lazy(ServiceFactory.apiInstance)

    fun addInterceptors(builder: HttpClientConfig) {

        val interceptorList = ArrayList<Interceptor>()

        // Entries are only checked for null; none of them contributes an interceptor.
        for (element in interceptors) {
            element!!
        }

        for (item in interceptorList) {
            builder.networkInterceptors.add(item)
        }
    }
}
