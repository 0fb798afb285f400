package account.login

import app.login3.LoginCallback
import app.login3.LoginResultInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import net.daum.mf.login.model.MailLoginAccount

/**
 * The account is read from the ref when this runs, so the login must have set it by then.
 * Nothing is delivered when there is no callback.
 */
class MailLoginResultJob(
    private val callback: LoginCallback?,
    private val accountRef: Ref.ObjectRef<MailLoginAccount?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback?.onResult(LoginResultInfo(accountRef.element!!))
    }
}
