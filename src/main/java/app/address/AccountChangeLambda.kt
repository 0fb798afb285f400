package app.address

import app.folder.ManagerAction
import app.folder.RxHelper
import app.background.TaskRunner
import app.view.animation.ExtensionsKt
import functions.Functions
import app.sidemenu.FunctionAdapter2
import app.ui.Logger2
import deferred.CompletableWrapper
import completable.CallbackCompletable
import completable.PeekCompletable
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils
import app.mail.util.MailUtils

internal class AccountChangeLambda(
    private val manager: AddressManager,
    private val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Kind 0 builds the address update for one account; kind 2, the else branch, marks the manager
     * ready.
     */
    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> {
            val account = param as Account
            val applicationContext = MailUtils.getApplicationInstance().applicationContext
            // The email is masked before logging.
            Logger2.printLog(4, "DaumAddressManager", "updateAddress ${CommonUtils.maskEmail(account, "account.email")}")
            val executable = TaskRunner(manager, account, applicationContext, 8)
            // The update task runs on the mail pool.
            val scheduled = CompletableWrapper(executable, 1).scheduleOn(RxHelper.fromMailPoolCompletable())
            // Attached at the peek step, this sets manager.ready.
            val onSubscribe = FunctionAdapter2(16, AccountChangeLambda(manager, 2))
            val peeked = PeekCompletable(scheduled, onSubscribe, Functions.defaultAction, 1)
            val finishAction = ManagerAction(manager, 1)
            val defaultConsumer = Functions.defaultConsumer
            // Returns the chain instead of subscribing to it; finishAction is its completion
            // action.
            CallbackCompletable(peeked, defaultConsumer, defaultConsumer, finishAction)
        }
        1 -> {
            val pair = param as Pair<*, *>
            // The value is pushed to subscribers before the masked account name is logged.
            manager.addressSubject.onNext(pair.second)
            Logger2.printLog(4, "DaumAddressManager", "accountStream ${ExtensionsKt.maskString((pair.first as Account).name)} ${pair.second}")
            Unit
        }
        else -> {
            manager.ready = true
            Unit
        }
    }
}
