/*
 * Handles a failed mailbox step by closing the progress dialog and then reporting failure to the
 * login callback. For an ApiException with code 500, it first checks for a maintenance notice off
 * the calling thread. MaintenanceNoticeCallback then reports the notice, or ServerErrorCallback
 * reports the check's error. Every other error reports -11002 at once.
 */
package account.login

import android.app.Dialog
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import app.login3.LoginCallback
import app.mail.util2.MailUtils
import app.folder.RxHelper
import app.ui.model.ApiException
import io.reactivex.Single
import net.daum.android.mail.command.cinnamon.model.notice.CaptainErrorResponse
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import kotlin.jvm.internal.Ref
import net.daum.mf.login.model.MailLoginAccount

class ErrorHandlingAction(
    private val dialogRef: Ref.ObjectRef<Dialog?>, private val error: Throwable, private val account: MailLoginAccount,
    private val callback: LoginCallback?, private val accountRef: Ref.ObjectRef<MailLoginAccount?>,
) : () -> Unit {
    override fun invoke() {
        dialogRef.element?.let { MailUtils.dismissIfShowing(it) }
        with(error) {
            val loginCallback = callback
            if (this is ApiException && code == 500) {
                // The errorBody is parsed as a CaptainErrorResponse to get the WWL name that the
                // maintenance notice check needs.
                val wwlName = CaptainErrorResponse.parse(errorBody).error.getWWLName()
                val notice = Single.fromCallable<MaintenanceNoticeInfo> { CinnamonAPI.Data.checkMaintenanceNotice(account, wwlName) }.compose(RxHelper.applyScheudlerSingle())
                    .doOnSuccess(MaintenanceNoticeCallback(loginCallback, accountRef)::invoke)
                    .doOnError(ServerErrorCallback(loginCallback, accountRef)::invoke)
                MailUtils.subscribeSingleWithLog(notice, "errorNoti")
            } else {
                // accountRef must hold an account here, or the !! throws.
                loginCallback?.onFailure(-11002, "mbox fail", accountRef.element!!.loginId)
            }
        }
    }
}
