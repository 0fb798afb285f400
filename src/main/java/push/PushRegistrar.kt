/*
 * Fetches the push token and adds or deletes it on the server for mail accounts. getToken wraps
 * FcmTokenSource in a Single, runs a CallbackDispatcher side effect on success and applies the
 * shared scheduler transformer. register and removeToken each chain that token with the device id
 * from DeviceIdManager before acting per account. isTokenValid accepts a token matching
 * currentToken or previousToken without a lookup; otherwise it compares the token with a freshly
 * fetched one.
 */
package push

import android.util.Log
import app.folder.RxHelper
import app.saver.DispatchLambda
import app.update.DeviceIdManager
import io.reactivex.Completable
import app.ui.ExpireConfig
import app.ui.Logger2
import app.ui.PrefKey
import app.ui.model.NotModifiedException
import app.view.animation.maskString
import app.callbacks.CallbackDispatcher
import app.mail.folder.FunctionAdapter
import net.daum.android.mail.legacy.model.Account
import io.reactivex.Single
import account.AccountManager2
import app.executor.MailThreadPool
import io.reactivex.schedulers.Schedulers

class PushRegistrar {
    @JvmField
    var currentToken: String = ""
    @JvmField
    var previousToken: String = ""

    val registeringEmails: HashSet<String> = hashSetOf()

    fun getToken(throwError: Boolean): io.reactivex.Single<String> {
        // The Single is cold, so each subscription runs FcmTokenSource again with the given
        // throwError flag.
        return (Single.create(FcmTokenSource(this, throwError))).doOnSuccess(FunctionAdapter(16, CallbackDispatcher(this, 27))).compose(RxHelper.applyScheudlerSingle())
    }

    fun register(accounts: List<Account>): io.reactivex.Completable {
        // The last-registered timestamp is updated when register is called, before the returned
        // Completable is subscribed or has succeeded.
        ExpireConfig.config.updateTimestamp(PrefKey.KEY_PUSH_LAST_REGISTERED_INTERVAL)
        // Each token is registered for the accounts once the device id is known.
        return getToken(true).flatMapCompletable { token ->
            (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).createDeviceIdObservable().flatMapCompletable { deviceId ->
                Completable.create { emitter -> DispatchLambda(emitter, token, accounts, this).invoke(deviceId) }
            }
        }
    }

    /**
     * The reverse of register: the current token is deleted from the server for every account
     * (the test screen, app data cleared), on the mail pool. Failures are logged.
     */
    fun removeToken(reason: String) {
        val accounts = AccountManager2.instance.getAccounts().toList()
        val removal = getToken(true).flatMapCompletable { token ->
            (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).createDeviceIdObservable().flatMapCompletable { deviceId ->
                Completable.fromAction {
                    // unregister catches its own API failures, so one account failing does not
                    // stop the loop for the remaining accounts.
                    for (account in accounts) {
                        TokenManager(token, false).unregister(account, deviceId, token, reason)
                    }
                }.subscribeOn(Schedulers.from(MailThreadPool.pool))
            }
        }
        // The Disposable is not kept, so the removal cannot be cancelled. Failures in the token or
        // device id lookup are logged with the reason.
        removal.subscribe({}, { Logger2.error("PushRegistrar", "removeToken $reason", it) })
    }

    /**
     * @return true if token is valid, return false if token is invalid
     */
    fun isTokenValid(token: String?): Boolean {
        // A token equal to either cached value is valid with no fetch. Otherwise blockingGet
        // blocks the calling thread until getToken finishes.
        if (previousToken != token && currentToken != token) {
            // A failed fetch becomes null, so a non-null token checked during a failed lookup
            // returns false. NotModifiedException is logged only at verbose level.
            val latestToken = kotlin.runCatching { getToken(true).blockingGet() as String? }.onFailure {
                when (it) {
                    is NotModifiedException -> Logger2.printLog(Log.VERBOSE, "extension", "tryOrNull ${it.localizedMessage}")
                    else -> Logger2.error("extension", "tryOrNull", it)
                }
            }.getOrNull()
            if (token != latestToken) {
                Logger2.printLog(
                    Log.WARN, "TokenManager",
                    "[PushRegi] invalid token ${token?.maskString()} current ${currentToken.maskString()}"
                )
                return false
            }
        }

        return true
    }

    companion object {
        /**
         * SYNCHRONIZED ensures that concurrent first accesses still create only one shared
         * instance.
         */
        val INSTANCE_LAZY = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushRegistrar() }
    }
}
