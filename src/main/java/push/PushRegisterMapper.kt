/*
 * Turns a token–account pair into an Observable built from AccountQueryCommand(account, token, 6)
 * and passes it to m0_2 with a BinaryPredicateAdapter around RETRY_ON_EXCEPTION. It then applies
 * RxHelper.fromMailPoolCompletable through g. PAIR_MAPPER is one shared, stateless instance.
 */
package push

import app.account.command.AccountQueryCommand
import app.folder.BinaryPredicateAdapter
import app.folder.RxHelper
import hd.m0_2
import net.daum.android.mail.legacy.model.Account
import io.reactivex.Observable

class PushRegisterMapper : (Pair<String, Account>) -> Any {
    override operator fun invoke(pair: Pair<String, Account>): Any {
        val (token, account) = pair
        return m0_2(
            Observable.create(AccountQueryCommand(account, token, 6)),
            BinaryPredicateAdapter(3, RetryOnExceptionCondition.RETRY_ON_EXCEPTION),
            0
        ).g(RxHelper.fromMailPoolCompletable())
    }

    companion object {
        val PAIR_MAPPER: PushRegisterMapper = PushRegisterMapper()
    }
}
