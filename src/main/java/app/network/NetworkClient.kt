/*
 * Holds the shared lazy API client and logging interceptor. Both are built by ApiClientFactory
 * variants on first access under synchronized initialization. It also assembles Retrofit
 * instances.
 */
package app.network

import retrofit2.Retrofit
import json.ChoiceCallback
import okhttp3.OkHttpClient.Builder
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {
    val client: Lazy<Any>
    val logger: Lazy<Any>

    init {
        val modeEnum = LazyThreadSafetyMode.SYNCHRONIZED
        client = lazy(modeEnum, ApiClientFactory.clientFactory)
        logger = lazy(modeEnum, ApiClientFactory.loggerFactory)
    }

    fun createRetrofit(url: String, clientBuilder: Builder): Retrofit {
        return Retrofit.Builder().apply {
            this.baseUrl(url)
            // Retrofit asks converter factories in order, so the annotation factory gets the first
            // pick of string conversions.
            this.addConverterFactory(AnnotationConverterFactory())
            this.addConverterFactory(GsonConverterFactory.create(ChoiceCallback.gson))
            this.client(clientBuilder.build())
        }.build()
    }
}
