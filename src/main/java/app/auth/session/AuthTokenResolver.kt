/*
 * Refreshes the stored login account and turns it into a fresh logged-in session through the Kakao
 * SDK, with AuthStateHolder as the shared state. It loads the saved account off the main thread
 * and marks the holder active. For simple accounts it may renew a device token first. It then gets
 * an SDK access token, either from the unexpired cache or by a group-token refresh after an
 * invalid-token error, and exchanges that token for a fresh account. The fresh account's id is
 * checked against the stored one before it is saved and published as a Login state.
 */
package app.auth.session

import account2.AccountListLoader
import account2.AccountRefreshLambda
import app.login.AccountError
import app.login.ActiveState
import app.login.Login
import app.login.LoginAccount
import app.login.LoginException
import app.login.LoginResult
import app.login.StoppedState
import app.login.TokenResponse
import app.login.web.AuthRepository
import app.login.web.AuthStateHolder
import app.login.web.TokenRefresher
import app.mail.util2.MailUtils
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.auth.TokenManagerProvider
import java.util.Date
import account2.SaveAccountLambda
import kakao.login.isInvalidTokenError
import kakao.login.refreshGroupToken
import kakao.login.requestLoginToken
import shared.LoginAccountFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AuthTokenResolver {
    suspend fun fetchAccessToken(): Result<LoginResult> {
        val holder = AuthStateHolder
        val mutableStateFlow = holder.stateFlow
            // Loading runs on the IO dispatcher; a null account resets the holder to the stopped
            // state with no session and fails before any token work.
            val loginAccount = withContext(Dispatchers.IO) { AccountRefreshLambda().invoke() }
            if (loginAccount == null) {
                holder.resetState(StoppedState.instance, null)
                return Result.failure(LoginException(AccountError.FAILED))
            }
            val value = mutableStateFlow.value
            // Only a Login state carries a previous account; every other state leaves
            // currentAccount null.
            val active = value as? Login?
            val currentAccount = active?.account
            return try {
                holder.session = loginAccount
                holder.errorFlow.value = null
                // Session and active state are set before any network work, so the catch block can
                // tell a refresh in progress by still seeing ActiveState.
                mutableStateFlow.value = ActiveState.instance
                // Switching away from an existing login drops the cached SDK token so it is not
                // reused for the reloaded account.
                if (currentAccount != null) TokenManagerProvider.instance.manager.clear()

                // Only simple accounts look up their saved list entry by loginId; with no match,
                // simple stays null and no device token is used.
                val simple = if (loginAccount.isSimpleAccount) {
                    withContext(Dispatchers.IO) { AccountListLoader().load() }
                        .find { it.loginId == loginAccount.loginId }
                } else null

                val deviceToken = simple?.token
                var token: String? = deviceToken
                if (simple?.token != null) {
                    // A refreshed value replaces the device token only when it is a non-blank
                    // TokenResponse token; a failed or blank refresh keeps the old one. A missing
                    // header, app key or hash is sent as an empty string.
                    val refreshed = AuthRepository.refreshToken(
                        simple.token,
                        simple.kaHeader ?: "",
                        simple.appKey ?: "",
                        simple.signingKeyHash ?: ""
                    ).getOrNull()
                    token = (refreshed as? TokenResponse)?.token.takeUnless { it.isNullOrBlank() } ?: token
                }

                // The device token matters only when this call fails with an invalid-token error;
                // any other error, or no usable device token, is rethrown as a mail exception.
                val loginResult = requestLoginToken()
                val exception = loginResult.exceptionOrNull()
                var sdkToken: String? = null
                if (exception == null) {
                    // Use the cached SDK token only while it has not expired.
                    val now = Date()
                    val tokenData = TokenManagerProvider.instance.manager.getToken()
                    sdkToken = if (tokenData != null && now < tokenData.accessTokenExpiresAt) tokenData.accessToken else null
                } else {
                    if (!exception.isInvalidTokenError()) throw MailUtils.toMailException(exception)
                    if (token.isNullOrBlank()) throw MailUtils.toMailException(exception)
                    val refreshed = refreshGroupToken(token!!)
                    refreshed.exceptionOrNull()?.let { throw MailUtils.toMailException(it) }
                    sdkToken = (refreshed.getOrNull() as OAuthToken).accessToken
                }

                // An expired cached token leaves sdkToken null, so finalToken stays empty and the
                // call fails with AccountError.FAILED.
                var finalToken = ""
                if (sdkToken != null) finalToken = sdkToken
                if (finalToken.isBlank()) throw LoginException(AccountError.FAILED)

                val loginResult2 = AuthRepository.waitForActivtyStart(finalToken)
                // If the exchange fails, the cached SDK token is cleared before the error reaches
                // the catch block.
                val freshAccount = loginResult2.getOrElse {
                    TokenManagerProvider.instance.manager.clear()
                    throw it
                }

                val oldAccountId = loginAccount.messengerAccountId
                val freshAccountId = freshAccount.kakaoAccountId
                // It counts as a mismatch only when both ids are present and differ; a blank id on
                // either side passes. The SDK token is cleared only when TokenRefresher reports no
                // refresh.
                if (!MailUtils.isBlankOrEmpty(oldAccountId) &&
                    !MailUtils.isBlankOrEmpty(freshAccountId) &&
                    oldAccountId != freshAccountId
                ) {
                    if (!TokenRefresher.instance.refresh()) TokenManagerProvider.instance.manager.clear()
                    throw LoginException(AccountError.NOT_MATCHED_ACCOUNT_ID)
                }

                // The fresh account keeps the messenger-app and simple-account flags of the stored
                // account.
                val updatedAccount = LoginAccountFactory.copyWithFlags(
                    freshAccount,
                    loginAccount.useMessengerApp,
                    loginAccount.isSimpleAccount
                )
                // The refreshed login becomes the stored last login account and the logged-in
                // state.
                SaveAccountLambda(updatedAccount).invoke()
                holder.updateState(Login(updatedAccount))
                // Success returns freshAccount, not the flag-copied updatedAccount that was saved
                // and published.
                Result.success(freshAccount)
            } catch (throwable: Throwable) {
                val currentHolderValue = mutableStateFlow.value
                // If the state has already left ActiveState, the failure is returned without
                // changing the holder.
                if (currentHolderValue is ActiveState) {
                    // The session keeps the account whose refresh failed.
                    val stateWithAccount = holder.session
                    val mailException = MailUtils.toMailException(throwable)
                    holder.session = stateWithAccount
                    holder.errorFlow.value = mailException
                    mutableStateFlow.value = StoppedState.instance
                }
                Result.failure(throwable)
            }
    }

}
