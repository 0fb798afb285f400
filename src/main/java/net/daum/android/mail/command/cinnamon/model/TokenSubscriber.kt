package net.daum.android.mail.command.cinnamon.model

import auth.Credential
import callback.SyncCallback
import app.error.MessageException
import function.Function5
import result.GoogleAccountResult
import rxhelper.completeSubjectIfActive
import rxhelper.errorOrLogSubjectIfActive
import sync.SyncSubscriber
import app.mail.util2.MailUtils

class TokenSubscriber(val token: String) : Function5<AccountPreset?>, SyncSubscriber<GoogleAccountResult> {
    override fun test(accountPreset: AccountPreset?): Boolean =
        AccountPreset.matchesDomain(token, accountPreset)

    override fun subscribe(emitter: SyncCallback<GoogleAccountResult>) {
        try {
            // An empty token is reported as a MessageException, and no result is built.
            if (token.isNotEmpty()) {
                GoogleAccountResult().apply {
                    credential = Credential().also { it.token = this@TokenSubscriber.token }
                    config = MailUtils.toApiConfig(this@TokenSubscriber.token)

                    emitter.onSuccess(this)
                }
            } else {
                emitter.errorOrLogSubjectIfActive(MessageException())
            }
        } catch (ex: Exception) {
            emitter.errorOrLogSubjectIfActive(ex)
        } finally {
            // Runs after success, error or exception alike, so an active subject is always
            // completed.
            emitter.completeSubjectIfActive()
        }
    }
}
