package app.network

import com.kakao.sdk.common.model.ServerHosts
import dialog.DialogLayoutStyle
import okhttp3.logging.HttpLoggingInterceptor
import app.search.ui.ServiceLocator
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
                    val interceptor = DialogLayoutStyle(null)
                    this.addInterceptor(interceptor)
                    this.addInterceptor(DialogLayoutStyle(0))
                    this.addInterceptor(NetworkClient.logger.value as HttpLoggingInterceptor)
                })
            }
            else -> {
                HttpLoggingInterceptor(ServiceLocator()).apply {
                    this.level = HttpLoggingInterceptor.Level.HEADERS
                }
            }
        }
    }
}
