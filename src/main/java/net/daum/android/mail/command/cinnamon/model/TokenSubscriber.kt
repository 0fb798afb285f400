package net.daum.android.mail.command.cinnamon.model

import auth.Credential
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
            // An empty token is reported as a MessageException, and no result is built.
            if (token.isNotEmpty()) {
                GoogleAccountResult().apply {
                    credential = Credential().also { it.token = this@TokenSubscriber.token }
                    config = MailUtils.toApiConfig(this@TokenSubscriber.token)

                    emitter.onNext(this)
                }
            } else {
                RxHelper.errorOrLogSubjectIfActive(emitter, MessageException())
            }
        } catch (ex: Exception) {
            RxHelper.errorOrLogSubjectIfActive(emitter, ex)
        } finally {
            // Runs after success, error or exception alike, so an active subject is always
            // completed.
            RxHelper.completeSubjectIfActive(emitter)
        }
    }
}
