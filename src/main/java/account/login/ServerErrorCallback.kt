/*
 * Reports login failure -11002 with "500 error" and the account's loginId, ignoring its argument.
 * accountRef must hold an account.
 */
package account.login

import app.login3.LoginCallback
import kotlin.jvm.internal.Ref
import net.daum.mf.login.model.MailLoginAccount

class ServerErrorCallback(
    private val callback: LoginCallback?, private val accountRef: Ref.ObjectRef<MailLoginAccount?>,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        callback?.onFailure(-11002, "500 error", accountRef.element!!.loginId)
    }
}
