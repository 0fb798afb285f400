/*
 * Wraps one token for two Rx roles. As a Predicate it matches account presets against the token's
 * domain. As an Observable source it emits one GoogleAccountResult built from the token via
 * MailUtils. An empty token or any thrown exception is routed to the error helper instead.
 */
package net.daum.android.mail.command.cinnamon.model

import app.error.MessageException
import google.GoogleAccountResult
import app.folder.RxHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Predicate
import app.mail.util2.MailUtils

class TokenSubscriber(val token: String) : Predicate<AccountPreset>, ObservableOnSubscribe<GoogleAccountResult> {
    override fun test(accountPreset: AccountPreset): Boolean =
        AccountPreset.matchesDomain(token, accountPreset)

    override fun subscribe(emitter: ObservableEmitter<GoogleAccountResult>) {
        try {
            if (token.isNotEmpty()) {
                // profile = (name, email) of the token's Google account; credential = (access
                // token, refresh token), no refresh token on this path.
                val profile = MailUtils.toApiConfig(this@TokenSubscriber.token)
                emitter.onNext(GoogleAccountResult(profile, Pair(this@TokenSubscriber.token, null)))
            } else {
                // An empty token produces a MessageException rather than a result.
                RxHelper.errorOrLogSubjectIfActive(emitter, MessageException())
            }
        } catch (ex: Exception) {
            RxHelper.errorOrLogSubjectIfActive(emitter, ex)
        } finally {
            // Runs after success and failure alike, so completion is requested whatever the
            // outcome.
            RxHelper.completeSubjectIfActive(emitter)
        }
    }
}
