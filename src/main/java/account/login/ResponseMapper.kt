/*
 * Holds two mapping functions in the companion, chosen by index. tokenMapper turns a token string
 * into an Observable driven by a TokenSubscriber. jsonMapper serialises a CinnamonFolderInfo to
 * JSON text. The input must match the chosen mapper or the cast throws.
 */
package account.login

import net.daum.android.mail.backend.model.base.BaseResponse
import net.daum.android.mail.command.cinnamon.model.TokenSubscriber
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import io.reactivex.Observable

class ResponseMapper(private val index: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (index) {
            0 -> {
                val token = p1 as String
                val tokenSubscriber = TokenSubscriber(token)
                // Observable.create runs the TokenSubscriber only when something subscribes, and
                // runs it again for each subscriber.
                return Observable.create(tokenSubscriber)
            }
            else -> {
                val response: BaseResponse = p1 as CinnamonFolderInfo
                return response.toJsonString()
            }
        }
    }

    companion object {
        @JvmField
        val tokenMapper = ResponseMapper(0)

        @JvmField
        val jsonMapper = ResponseMapper(1)
    }

}
