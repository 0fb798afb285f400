/*
 * Holds a password activity and a type code. Type 0 deletes the given account and returns what the
 * account manager's delete call returns. Any other type stores the given dialog on the activity.
 */
package app.passcode

import android.app.Dialog
import app.mail.util.MailUtils
import net.daum.android.mail.legacy.model.Account
import kotlin.jvm.functions.Function1

internal class PasswordDialogLambda(private val owner: BasePasswordActivity, private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        val dialog: Dialog
        val ac: Account

        val owner: BasePasswordActivity = this.owner
        when (type) {
            0 -> {
                ac = arg as Account
                return MailUtils.getAccountManager().deleteAccount(owner, ac)
            }
            else -> {
                dialog = arg as Dialog
                // Type 1 from PasswordKeyClickListener lands here, keeping the confirm dialog on
                // the activity.
                owner.dialog = dialog
            }
        }
        return Unit
    }
}
