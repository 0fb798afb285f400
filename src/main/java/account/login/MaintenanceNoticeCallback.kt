/*
 * Reports a received maintenance notice as login failure -11008, passing the notice as JSON and an
 * address built from daumId. The argument must be a MaintenanceNoticeInfo, and accountRef must
 * hold an account.
 */
package account.login

import app.login3.LoginCallback
import kotlin.jvm.internal.Ref
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.mf.login.model.MailLoginAccount

class MaintenanceNoticeCallback(private val callback: LoginCallback?, private val accountRef: Ref.ObjectRef<MailLoginAccount?>) :
    (Any?) -> Unit {
    override fun invoke(notice: Any?) {
        with((notice as MaintenanceNoticeInfo)) {
            callback?.onFailure(-11008, toJsonString(), "${accountRef.element!!.daumId}@daum.net")
        }
    }
}
