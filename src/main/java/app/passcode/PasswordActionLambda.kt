/*
 * Provides one callable whose behaviour is chosen by a type code, exposed as three shared
 * instances. Type 0 wraps its Completable argument, type 1 logs a failed account deletion, and any
 * other type turns on the dialog builder's checkbox. Only type 0 returns something other than
 * Unit.
 */
package app.passcode

import app.ui.Logger2
import dialog.CustomDialogBuilder
import kotlin.jvm.functions.Function1
import io.reactivex.Completable

class PasswordActionLambda(private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        val builder: CustomDialogBuilder
        val com: Completable
        val th: Throwable?

        when (type) {
            0 -> {
                // The argument must be a Completable here, or the cast throws.
                com = arg as Completable
                // Completable.wrap: a Completable is returned as it is; any other source is wrapped.
                return Completable.wrap(com)
            }
            1 -> {
                th = arg as Throwable?
                Logger2.error("AccountManager", "deleteAccounts fail", th)
            }
            else -> {
                builder = arg as CustomDialogBuilder
                builder.checkboxEnable = true
            }
        }
        return Unit
    }

    companion object {
        val MAP_COMPLETABLE: PasswordActionLambda = PasswordActionLambda(0)
        val LOG_DELETE_ERROR: PasswordActionLambda = PasswordActionLambda(1)
        val CONFIGURE_BUILDER: PasswordActionLambda = PasswordActionLambda(2)
    }
}
