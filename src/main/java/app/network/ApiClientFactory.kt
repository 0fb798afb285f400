package app.network

import com.kakao.sdk.common.model.ServerHosts
import dialog.DialogLayoutStyle
import app.mail.display.a_2
import app.mail.display.c_2
import app.search.ui.ServiceLocator
import net.garrobex.b0_2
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
                val url = "https://" + hosts.a()
                NetworkClient.createRetrofit(url, b0_2().apply {
                    val interceptor = DialogLayoutStyle(null)
                    this.a(interceptor)
                    this.a(DialogLayoutStyle(0))
                    this.a(NetworkClient.logger.value as c_2)
                })
            }
            else -> {
                c_2(ServiceLocator()).apply {
                    this.b = a_2.HEADERS
                }
            }
        }
    }
}
