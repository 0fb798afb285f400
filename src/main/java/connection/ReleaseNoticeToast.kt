/*
 * Callable that shows a short toast with the account's email. When cleanable is true it reports a
 * forced release and reassignment; otherwise it reports a plain release and reassignment.
 */
package connection

import android.widget.Toast
import app.mail.util.MailUtils
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account

class ReleaseNoticeToast(val cleanable: Boolean,
                         val account: Account) : () -> Unit {
    override fun invoke() {
        if (cleanable) {
            Toast.makeText(MailUtils.getApplication().applicationContext, "${account.email} 의 인스턴스 가 모두 not cleanable 이라 강제 release 후 재할당 되었습니다.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(MailUtils.getApplication().applicationContext,"${account.email} 의 인스턴스 가 release 후 재할당 되었습니다.", Toast.LENGTH_SHORT).show()
        }
    }
}
