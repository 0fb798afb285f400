package app.network

import io.w0_2
import json.ChoiceCallback
import net.garrobex.b0_2
import net.garrobex.c0_2

object NetworkClient {
    val client: Lazy<Any>
    val logger: Lazy<Any>

    init {
        val modeEnum = LazyThreadSafetyMode.SYNCHRONIZED
        client = lazy(modeEnum, ApiClientFactory.clientFactory)
        logger = lazy(modeEnum, ApiClientFactory.loggerFactory)
    }

    fun createRetrofit(url: String, clientBuilder: b0_2): w0_2 {
        return u8.a_2(1).apply {
            this.a(url)
            this.e.add(AnnotationConverterFactory())
            this.e.add(ko.a_2.d(ChoiceCallback.gson))
            this.c = c0_2(clientBuilder)
        }.b()
    }
}
