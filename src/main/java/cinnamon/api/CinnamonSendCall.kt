/*
 * Sends a composed mail through one of five endpoints on the client from longApiFor, picked by the
 * type code given at construction. The class is a suspending function of two strings that returns
 * a Retrofit Response, the same shape CinnamonClient.callApi takes elsewhere, and invoke only
 * forwards the first string to dispatch. Each branch logs the account and subject, builds headers
 * from the account and that string, and executes the Call synchronously. The coroutine's thread
 * therefore blocks until the server answers.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import app.view.animation.maskString
import retrofit2.Response
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam
import net.daum.android.mail.legacy.model.Account

class CinnamonSendCall(
    private val account: Account,
    private val sendParam: CinnamonSendParam,
    private val type: Int,

    ) : suspend (String, String) -> Response<*> {


    /**
     * The second argument is not read.
     */
    override suspend fun invoke(mailPath: String, resBody: String) : Response<*>{
        return dispatch(mailPath)
    }

    private fun dispatch(
        mailPath : String
    ): Response<*> = when (type) {
        // Type 2 goes to sendToMe and is the only branch that masks the subject in its log; 0 is
        // draft, 1 is reserve and 3 is sendAlternate.
        2 -> {
            Logger2.printLog(Log.INFO, "CinnamonAPI", "[call sendToMe] " + account.email + " start:" + Logger2.maskString(
                sendParam.subject
            ))
            CinnamonClient.longApiFor(account).sendToMe(
                CinnamonClient.headersFor(account, mailPath),
                sendParam,
            ).execute()
        }
        0 -> {
            Logger2.printLog(Log.INFO, "CinnamonAPI", "[call draft] " + account.email + " start:" + sendParam.subject + " optionalData:" + sendParam.optionalData)
            CinnamonClient.longApiFor(account).draft(
                CinnamonClient.headersFor(account, mailPath),
                sendParam,
            ).execute()
        }
        1 -> {
            Logger2.printLog(Log.INFO, "CinnamonAPI", "[call reserve] " + account.email + " start:" + sendParam.subject + " optionalData:" + sendParam.optionalData)
            CinnamonClient.longApiFor(account).reserve(
                CinnamonClient.headersFor(account, mailPath),
                sendParam,
            ).execute()
        }
        3 -> {
            Logger2.printLog(Log.INFO, "CinnamonAPI", "[call send] " + account.email + " start:" + sendParam.subject + " optionalData:" + sendParam.optionalData)
            CinnamonClient.longApiFor(account).sendAlternate(
                CinnamonClient.headersFor(account, mailPath),
                sendParam,
            ).execute()
        }
        else -> {
            // Any type not matched above, such as 4 or -1, is sent through send.
            Logger2.printLog(Log.INFO, "CinnamonAPI", "[call send] " + account.email + " start:" + sendParam.subject + " optionalData:" + sendParam.optionalData)
            CinnamonClient.longApiFor(account).send(
                CinnamonClient.headersFor(account, mailPath),
                sendParam
            ).execute()
        }

    }
}
