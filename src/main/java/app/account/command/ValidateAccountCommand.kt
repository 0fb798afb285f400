/*
 * Checks an account in stages: first the incoming connection, then the outgoing one, then, for
 * Cinnamon accounts, whether the server holds this device's current push token. Each stage runs
 * only while result is still null, so the first failure decides the outcome and later stages are
 * skipped. ExceptionMatcher sorts connection failures into authentication, timeout or generic
 * connect errors. A null result at the end means SUCCESS.
 */
package app.account.command

import android.util.Log
import app.error.DraftException
import push.PushRegistrar
import app.ui.Logger2
import app.ui.MessageLog
import app.ui.model.NotModifiedException
import app.update.DeviceIdManager
import app.view.animation.findCause
import app.account.command.ConnectionFactory.closeConnection
import app.account.command.ConnectionFactory.createConnection
import app.dispatch2.DispatchLambda
import cinnamon.api.CinnamonAccountInfoCall
import cinnamon.api.CinnamonClient.callApi
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.model.Account

class ValidateAccountCommand(
    val account: Account,
    val checkOutgoing: Boolean,
    val checkIncoming: Boolean
) : io.reactivex.SingleOnSubscribe<ConnectionTestResult> {

    @Throws(javax.mail.NoSuchProviderException::class)
    override fun subscribe(emitter: io.reactivex.SingleEmitter<ConnectionTestResult>) {
        var result: ConnectionTestResult? = null

        // The incoming connection is created even when checkIncoming is false. Creation errors
        // escape subscribe rather than becoming a result.
        val connection = createConnection(account, false)
        val outConnection = if(checkOutgoing) createConnection(account, true) else null
        // Disposing releases both connections.
        emitter.setCancellable { DispatchLambda(19, connection, outConnection).invoke() }

        if(checkIncoming) {
            try {
                // A throw from closeConnection is classified below; a normal return leaves result
                // null.
                closeConnection(connection)
            } catch(e: Throwable) {
                Logger2.error("AccountCommand", "[validateAccount] incoming ", e)
                // An authentication match wins over a timeout. Anything else becomes
                // FAIL_INCOMING_CONNECT, carrying the original throwable.
                val messagingException = e.findCause { ExceptionMatcher.MESSAGING_ERROR_FALLBACK.matches(it) }
                if(messagingException != null) {
                    result = ConnectionTestResult(
                        account,
                        ResultCode.FAIL_INCOMING_AUTH,
                        messagingException
                    )
                } else {
                    val timeoutException = e.findCause { ExceptionMatcher.TIMEOUT_ERROR_FALLBACK.matches(it) }
                    if(timeoutException != null) {
                        result = ConnectionTestResult(
                            account,
                            ResultCode.FAIL_CONNECT_TIMEOUT,
                            timeoutException
                        )
                    } else {
                        result = ConnectionTestResult(account, ResultCode.FAIL_INCOMING_CONNECT, e)
                    }
                }
            }
            Logger2.printLog(Log.INFO, "AccountCommand", "[validateAccount] validate incoming ${result?.type} e=${result?.e?.localizedMessage}")
        }

        // Skipped when the incoming stage already failed. outConnection is non-null here because
        // it is created whenever checkOutgoing is true.
        if(checkOutgoing && result == null) {
            result = try {
                closeConnection(outConnection)
                null
            } catch(e: Throwable) {
                Logger2.error("AccountCommand", "[validateAccount] outgoing ", e)
                // Follows the same order as the incoming stage: authentication first, then
                // timeout, then a generic outgoing failure.
                val messagingException = e.findCause { ExceptionMatcher.MESSAGING_ERROR.matches(it) }
                if(messagingException != null) {
                    ConnectionTestResult(account, ResultCode.FAIL_OUTGOING_AUTH, messagingException)
                } else {
                    val timeoutException = e.findCause { ExceptionMatcher.TIMEOUT_ERROR.matches(it) }
                    if(timeoutException != null) {
                        ConnectionTestResult(account, ResultCode.FAIL_CONNECT_TIMEOUT, timeoutException)
                    } else {
                        ConnectionTestResult(account, ResultCode.FAIL_OUTGOING_CONNECT, e)
                    }
                }
            }
            Logger2.printLog(Log.INFO, "AccountCommand", "[validateAccount] validate outgoing ${result?.type} e=${result?.e?.localizedMessage}")
        }

        if(account.isIncomingCinnamon && result == null) {
            val deviceId = (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).getDeviceId()
            var remoteToken = try {
                // Blocks the subscribing thread for the push token; any failure is logged and
                // becomes null.
                PushRegistrar.INSTANCE_LAZY.value.getToken(true).blockingGet()
            } catch(e: Throwable) {
                if(e is NotModifiedException) {
                    MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            var tokens = try {
                // A failed token-list request also becomes null, which the check below treats as
                // FAIL_TOKEN.
                callApi(account, CinnamonAccountInfoCall(account, 8)) as CinnamonTokenList?
            } catch(e: Throwable) {
                if(e is NotModifiedException) {
                    MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }

            // Passes only when one server entry matches both this device id and the current token.
            // For example, a matching device id with a stale token still gives FAIL_TOKEN.
            if(tokens?.tokens?.any { it.deviceid == deviceId && it.token == remoteToken } != true) {
                result = ConnectionTestResult(account, ResultCode.FAIL_TOKEN, DraftException(""))
            } else {
                result = null
            }
            Logger2.printLog(Log.INFO, "AccountCommand", "[validateAccount] validate token ${result?.type} e=${result?.e?.localizedMessage}")
        }

        // A null result means every stage that ran passed. This includes the case where no stage
        // ran at all.
        emitter.onSuccess(result ?: ConnectionTestResult(account, ResultCode.SUCCESS, null))
    }
}
