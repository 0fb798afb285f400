/*
 * Fetches the account's mail folders, using a cookie built from accountRef, and emits them to the
 * flow. Each failure becomes an exception type that CreateMailboxRetryLambda tells apart. A
 * request that throws becomes ApiException(500), a 401 becomes AuthenticationFailedException, and
 * any other unsuccessful code becomes an ApiException carrying the error body.
 */
package account.login

import app.ui.Logger2
import app.ui.model.ApiException
import app.ui.model.NotModifiedException
import kotlinx.coroutines.flow.FlowCollector
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import cinnamon.api.CinnamonClient
import retrofit2.Response
import javax.mail.AuthenticationFailedException
import kotlin.jvm.internal.Ref
import login2.LoginInterface
import net.daum.mf.login.model.MailLoginAccount
import app.ui.LogHelper

class FolderCheckLambda(private val accountRef: Ref.ObjectRef<MailLoginAccount?>) {
    suspend operator fun invoke(collector: FlowCollector<Array<CinnamonFolderInfo>?>) {
        val response: Response<Array<CinnamonFolderInfo>>? = try {
            // execute() runs the call synchronously on the current thread. An unset account makes
            // the !! throw, and the catch below handles that like a failed request.
            CinnamonClient.cinnamonApi.folders(mapOf("Cookie" to LoginInterface.buildCookieHeader(accountRef.element!!))).execute()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        if (response == null) throw ApiException(500)
        val raw = response.raw()
        if (!raw.isSuccessful) {
            // A 401 is thrown as AuthenticationFailedException instead of ApiException, so callers can tell it apart from
            // other status codes.
            if (raw.code == 401) throw AuthenticationFailedException()
            throw ApiException(raw.code, "account folder check fail", response.errorBody()?.string() ?: "")
        }
        // The emitted value may be null if the successful response has no body.
        collector.emit(response.body())
    }
}
