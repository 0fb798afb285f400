package app.account.command

import app.error.DraftException
import push.PushRegistrar
import app.ui.Logger2
import app.ui.MessageLog
import app.ui.model.NotModifiedException
import app.update.DeviceIdManager
import app.view.animation.findCause
import cinnamon.api.AccountRequest
import cinnamon.api.callApi
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.model.Account

/**
 * Runs up to three checks in order: incoming, outgoing, then the Cinnamon push token. A later
 * check runs only while no failure has been recorded, so the first failure is the one emitted.
 */
class ValidateAccountCommand(
    val account: Account,
    val checkOutgoing: Boolean,
    val checkIncoming: Boolean
) : io.reactivex.SingleOnSubscribe {

    @Throws(javax.mail.NoSuchProviderException::class)
    override fun e(emitter: io.reactivex.SingleEmitter) {
        var result: ConnectionTestResult? = null

        val connection = createConnection(account, false)
        val outConnection = if(checkOutgoing) createConnection(account, true) else null
        io.reactivex.internal.disposables.DisposableHelper.set(emitter, io.reactivex.internal.disposables.CancellableDisposable(ConnectionPair(connection, outConnection)))

        if(checkIncoming) {
            try {
                closeConnection(connection)
            } catch(e: Throwable) {
                Logger2.error("AccountCommand", "[validateAccount] incoming ", e)
                // Messaging errors are tested before timeouts, so an exception matching both
                // matchers is reported as an auth failure, not a timeout.
                val messagingException = findCause(e, ExceptionMatcher.MESSAGING_ERROR_FALLBACK)
                if(messagingException != null) {
                    result = ConnectionTestResult(
                        account,
                        ConnectionTestResultType.FAIL_INCOMING_AUTH,
                        messagingException
                    )
                } else {
                    val timeoutException = findCause(e, ExceptionMatcher.TIMEOUT_ERROR_FALLBACK)
                    if(timeoutException != null) {
                        result = ConnectionTestResult(
                            account,
                            ConnectionTestResultType.FAIL_CONNECT_TIMEOUT,
                            timeoutException
                        )
                    } else {
                        result = ConnectionTestResult(account, ConnectionTestResultType.FAIL_INCOMING_CONNECT, e)
                    }
                }
            }
            Logger2.printLog(4, "AccountCommand", "[validateAccount] validate incoming ${result?.type} e=${result?.error?.localizedMessage}")
        }

        // A null result means incoming passed or was not checked; outgoing is skipped once
        // incoming has failed.
        if(checkOutgoing && result == null) {
            result = try {
                // outConnection is non-null here because checkOutgoing was also true when it was
                // created.
                closeConnection(outConnection)
                null
            } catch(e: Throwable) {
                Logger2.error("AccountCommand", "[validateAccount] outgoing ", e)
                val messagingException = findCause(e, ExceptionMatcher.MESSAGING_ERROR)
                if(messagingException != null) {
                    ConnectionTestResult(account, ConnectionTestResultType.FAIL_OUTGOING_AUTH, messagingException)
                } else {
                    val timeoutException = findCause(e, ExceptionMatcher.TIMEOUT_ERROR)
                    if(timeoutException != null) {
                        ConnectionTestResult(account, ConnectionTestResultType.FAIL_CONNECT_TIMEOUT, timeoutException)
                    } else {
                        ConnectionTestResult(account, ConnectionTestResultType.FAIL_OUTGOING_CONNECT, e)
                    }
                }
            }
            Logger2.printLog(4, "AccountCommand", "[validateAccount] validate outgoing ${result?.type} e=${result?.error?.localizedMessage}")
        }

        // The token check also runs when neither connection was checked, as long as nothing has
        // failed yet.
        if(account.isIncomingCinnamon && result == null) {
            val deviceId = DeviceIdManager.get().getDeviceId()
            // Any failure while fetching becomes null, so it ends as FAIL_TOKEN rather than an
            // exception.
            var remoteToken = try {
                PushRegistrar.get().createGetTokenCall(true).execute() as String?
            } catch(e: Throwable) {
                if(e is NotModifiedException) {
                    MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            var tokens = try {
                callApi(account, AccountRequest(account, null, 8)) as CinnamonTokenList?
            } catch(e: Throwable) {
                if(e is NotModifiedException) {
                    MessageLog.logMessage("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }

            // Passes only if one server entry matches both this device id and the registrar token;
            // a null token list always fails.
            if(tokens?.tokens?.any { it.deviceid == deviceId && it.token == remoteToken } != true) {
                result = ConnectionTestResult(account, ConnectionTestResultType.FAIL_TOKEN, DraftException(""))
            } else {
                result = null
            }
            Logger2.printLog(4, "AccountCommand", "[validateAccount] validate token ${result?.type} e=${result?.error?.localizedMessage}")
        }

        // Still null here means every enabled check passed.
        emitter.b(result ?: ConnectionTestResult(account, ConnectionTestResultType.SUCCESS, null))
    }
}
