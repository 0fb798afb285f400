/*
 * Gathers the settings an HTTP client is built from, most of them fixed at construction as shared
 * defaults. Only the cookie store, perfMetrics and the three timeouts can be reassigned, and the
 * interceptors list grows in call order through addInterceptor.
 */
package net.garrobex

import adapter.IndexedCallback
import app.security.certs.HostVerifier
import com.google.firebase.perf.metrics.e_2
import java.util.ArrayDeque
import javax.net.SocketFactory
import v2.RequestDispatcher

class HttpClientConfig {
    /**
     * Configured inside apply, so the limits and the empty queues are in place before the
     * dispatcher is shared.
     */
    val dispatcher: RequestDispatcher = RequestDispatcher().apply {
        maxRequests = 64
        maxRequestsPerHost  = 5
        readyCalls = ArrayDeque()
        runningAsyncCalls = ArrayDeque()
        runningSyncCalls = ArrayDeque()
    }
    var perfMetrics = e_2(10)
    val interceptors = ArrayList<RequestInterceptor>()
    val networkInterceptors = ArrayList<RequestInterceptor>()
    val routeDatabase = IndexedCallback(ClientHandler.DEFAULT, 19)
    val followRedirects: Boolean = true
    val connectionPool: ClientHandler = AuthHandlers.NONE
    val retryOnConnectionFailure: Boolean = true
    val followSslRedirects: Boolean = true
    var cookieJar: CookieStorage = CookieStorage.NONE
    val bytes: ClientHandler = StreamCloser.DEFAULT
    val authenticator = connectionPool
    val socketFactory: SocketFactory = SocketFactory.getDefault()
    val connectionSpecs = HttpClientDefaults.DEFAULT_CONNECTION_SPECS
    val protocols = HttpClientDefaults.DEFAULT_PROTOCOLS
    val hostnameVerifier: HostVerifier = HostVerifier.INSTANCE
    val certificatePinner: PinningPolicy = PinningPolicy.DEFAULT
    var connectTimeout = 10_000
    var readTimeout = 10_000
    var writeTimeout = 10_000

    /**
     * Adds only to interceptors, not to networkInterceptors, keeping insertion order.
     */
    fun addInterceptor(interceptor: RequestInterceptor) {
        interceptors.add(interceptor)
    }
}
