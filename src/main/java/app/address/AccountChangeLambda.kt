package app.address

import android.util.Log
import app.executor.MailThreadPool
import app.ui.Logger2
import app.view.animation.maskString
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import mail.address.AddressSource
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils
import app.mail.util.MailUtils

internal class AccountChangeLambda(
    private val manager: AddressManager,
    private val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Kind 0 builds the address update for one account (an Observable of (account, source)
     * pairs); kind 1 reports one pair; kind 2, the else branch, marks the manager
     * ready.
     */
    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> {
            val account = param as Account
            val applicationContext = MailUtils.getApplicationInstance().applicationContext
            // The email is masked before logging.
            Logger2.printLog(Log.INFO, "DaumAddressManager", "updateAddress ${CommonUtils.maskEmail(account, "account.email")}")
            // The update runs on the mail pool; subscribing sets manager.ready. Each source it
            // updated is reported with the account.
            Observable.fromCallable { manager.updateAddresses(applicationContext, account) }
                .subscribeOn(Schedulers.from(MailThreadPool.pool))
                .doOnSubscribe { AccountChangeLambda(manager, 2).invoke(it) }
                .flatMapIterable { it }
                .map { Pair(account, it) }
        }
        1 -> {
            val pair = param as Pair<*, *>
            // The value is pushed to subscribers before the masked account name is logged.
            manager.addressSubject.onNext(pair.second as AddressSource)
            Logger2.printLog(Log.INFO, "DaumAddressManager", "accountStream ${(pair.first as Account).name.maskString()} ${pair.second}")
            Unit
        }
        else -> {
            manager.ready = true
            Unit
        }
    }
}
