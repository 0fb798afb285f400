/*
 * Runs account-scoped remote queries as RxJava sources. The Observable path unregisters this
 * device's push token for a Cinnamon account and then emits the account. The Single path picks a
 * remote call by kind and emits its Boolean or notice result. Both paths read account and value
 * through !!, so a null in either throws inside subscribe.
 */
package app.account.command

import android.util.Log
import app.error.MessageException
import app.folder.RxHelper
import app.ui.Logger2
import app.ui.MessageLog
import app.ui.model.NotModifiedException
import app.update.DeviceIdManager
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient.callApi
import app.executor.MailThreadPool
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.legacy.model.Account
import java.util.concurrent.TimeUnit
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI

/**
 * Acts as both a SingleOnSubscribe and an ObservableOnSubscribe. Only the Single path reads kind,
 * and any kind not matched by the constants below runs the block-list check.
 */
class AccountQueryCommand(
    val account: Account?,
    val value: String?,
    val kind: Int
) : io.reactivex.SingleOnSubscribe<Any>, io.reactivex.ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Any>) {
        // Both !! checks run before the try, so a missing account or token is not swallowed by the
        // logging catch below.
        val account = this.account!!
        val token = value!!

        try {
            if(account.isIncomingCinnamon && token.isNotEmpty()) {
                // Blocks the subscribing thread for up to one minute while waiting for the device
                // id. A timeout throws into the outer catch, which skips unregistration but still
                // lets the account be emitted.
                val deviceId = (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).createDeviceIdObservable().timeout(1L, TimeUnit.MINUTES).blockingGet() as String?
                Logger2.printLog(Log.VERBOSE, "TokenManager",
                    "[PushRegi] unregisterToken(all) account: " + account.email + " deviceId:" + deviceId)
                // Running the call on the pool lets the emission below go ahead without waiting
                // for the network.
                MailThreadPool.pool.execute {
                    // Unregisters this device's push token for the account; the response is not used.
                    try {
                        CinnamonAPI.Token.unregister(account, deviceId.orEmpty(), token)
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }

        // Reached whether unregistration was skipped, queued or failed, so the subscriber gets the
        // account and then completion.
        emitter.onNext(account)
        emitter.onComplete()
    }

    override fun subscribe(emitter: io.reactivex.SingleEmitter<Any>) {

        when(kind) {
            TYPE_IS_DOMAIN_DAUM_ADDRESS -> {
                account!!
                val email = value!!
                // Two calls run in order. The emitted value comes from the second, with null
                // mapped to false, and an exception from either goes to the error path.
                try {
                    callApi(account, CinnamonCallCoroutine(2, account, email)::runCall) as Boolean?
                    emitter.onSuccess((callApi(account, CinnamonCallCoroutine(0, account, email)::runCall) as Boolean?) ?: false)
                } catch (e: Exception) {
                    RxHelper.errorSingleIfActive(emitter, e)
                }
                return
            }

            TYPE_IS_SIGNUP_VALID_EMAIL -> {
                account!!
                val email = value!!
                try {
                    emitter.onSuccess((callApi(account, CinnamonCallCoroutine(1, account, email)::runCall) as Boolean?) ?: false)
                } catch (e: Exception) {
                    RxHelper.errorSingleIfActive(emitter, e)
                }
                return
            }

            TYPE_MAINTENANCE_NOTICE_AVAILABLE -> {
                account!!
                val wwl = value!!
                // Every failure, NotModifiedException included, is logged and becomes null, which
                // the check below turns into a MessageException error.
                val notice = try {
                    callApi(account, CinnamonCallCoroutine(3, account, wwl)::runCall) as MaintenanceNoticeInfo?
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                var send = false
                if (notice != null) {
                    emitter.onSuccess(notice)
                    send = true
                }
                if (!send) emitter.onError(MessageException())
                return
            }

            TYPE_MAIL_REQUEST -> {
                account!!
                val mailId = value!!
                try {
                    // The response is not inspected: success is true whenever the call returns,
                    // and any throwable goes straight to onError.
                    callApi(account, CinnamonCallCoroutine(13, account, mailId)::runCall)
                    emitter.onSuccess(true)
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
                return
            }

            TYPE_MESSAGE_REQUEST -> {
                val messageId = value!!
                // Unlike the mail request, a failure here is logged and reported as success with
                // false rather than as an error.
                var result = try {
                    callApi(account!!, CinnamonCallCoroutine(14, account, messageId)::runCall)
                    true
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                emitter.onSuccess(result ?: false)
                return
            }
        }

        account!!
        val address = value!!
        // Emits true only for a Cinnamon account whose block list holds an entry equal to address.
        // For example, "a@x" against a list containing "A@x" yields false, and a failed lookup
        // also yields false.
        var result = try {
            if(!account.isIncomingCinnamon) {
                false
            } else {
                CinnamonAPI.Address.blockList(account).any {
                    it == address
                }
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        emitter.onSuccess(result ?: false)
        return
    }


    companion object {
        const val TYPE_IS_DOMAIN_DAUM_ADDRESS = 0
        const val TYPE_IS_SIGNUP_VALID_EMAIL = 1
        const val TYPE_MAINTENANCE_NOTICE_AVAILABLE = 2

        const val TYPE_MAIL_REQUEST = 3
        const val TYPE_MESSAGE_REQUEST = 4
    }

}
