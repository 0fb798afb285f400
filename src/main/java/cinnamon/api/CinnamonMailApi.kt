package cinnamon.api

import app.paging.ActionLambda
import app.paging.ApiCallLambda
import net.daum.android.mail.command.cinnamon.api.CinnamonRequestCancel
import retrofit2.Call
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonInlineInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailList
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult
import net.daum.android.mail.legacy.model.Account

/**
 * Cinnamon 매일목록 API
 */
object CinnamonMailApi {

    /**
     * Runs the lambda to build a call, registers it with cancelRequest, and returns it without
     * executing it. The lambda must return a Call, or the cast throws ClassCastException.
     */
    fun executeCancellable(account: Account, cancelRequest: CinnamonRequestCancel, apiCallLambda: () -> Any?) : Call<*> {
        // Accounts with isIncomingKakaoCinnamon are rejected with IllegalArgumentException before
        // any request is built.
        if(account.isIncomingKakaoCinnamon) throw IllegalArgumentException("not support")
        return (apiCallLambda() as Call<*>).also { apiCall ->
            cancelRequest.setCanncellable { ActionLambda(apiCall, 6).invoke() }
        }
    }

    /**
     * Each method passes callApi a lambda that receives the mail path and response body per
     * request.
     */
    fun getMailList(account: Account, folderId: String, start: Int, count: Int): CinnamonMailList {
        return CinnamonClient.callApi(account, MailListCall(account, folderId, start, count)) as CinnamonMailList
    }

    fun getMail(account: Account, mailId: String, headerFields: String): CinnamonMail {
        return CinnamonClient.callApi(account, CinnamonApiCall(account, mailId, headerFields, 1)) as CinnamonMail
    }

    /**
     * Whether the inline part's raw path answers a HEAD request: true once the request succeeds
     * (a failed answer is thrown by callApi as an ApiException).
     */
    fun isInlineValid(account: Account, info: CinnamonInlineInfo): Boolean {
        CinnamonClient.callApi(account, { loginData: String, _: String ->
            CinnamonClient.getCinnamonInterface(account)
                .headInline(CinnamonClient.headersFor(account, loginData), info.inlinePath).execute()
        })
        return true
    }

    fun modifyMail(account: Account, param: CinnamonModifyParam) {
        CinnamonClient.callApi(account, ApiCallLambda(4, param, account))
    }

    fun moveMails(account: Account, toFolderId: String, mailIds: String) {
        CinnamonClient.callApi(account, CinnamonApiCall(account, toFolderId, mailIds, 2))
    }
    fun deleteReservation(
        account: Account,
        messageIds: Array<String>
    ): CinnamonDeleteReservationResult {
        return CinnamonClient.callApi(account, ApiCallLambda(3, messageIds, account)) as CinnamonDeleteReservationResult
    }
}
