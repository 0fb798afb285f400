/*
 * Runs one of two follow-ups for an account, chosen by seedHint. A value of 0 registers the push
 * token again for this account alone, with the Completable subscribed and logged. Any other value
 * refreshes the account's widget and badge.
 */
package account

import app.folder.AppUtils
import push.PushRegistrar
import net.daum.android.mail.legacy.model.Account
import util.MailUtils.subscribeCompletableWithLog

class LoginRetryAction(
    val account: Account,
    val seedHint: Int) : () -> Unit {
    override fun invoke() {
        // Both outer branches test seedHint again with the same cases, so the result depends only
        // on whether it is 0.
        when(seedHint) {
            0 -> when(seedHint) {
                0 -> {
                    val pushRegistrar = PushRegistrar.INSTANCE_LAZY.value
                    subscribeCompletableWithLog(pushRegistrar.register(listOf(account)), "registerTokenAgain(login)")
                }
                else -> {
                    AppUtils.updateWidgetAndBadge(account)
                }
            }
            else -> when(seedHint) {
                0 -> {
                    val pushRegistrar = PushRegistrar.INSTANCE_LAZY.value
                    subscribeCompletableWithLog(pushRegistrar.register(listOf(account)), "registerTokenAgain(login)")
                }
                else -> {
                    AppUtils.updateWidgetAndBadge(account)
                }
            }
        }
    }
}
