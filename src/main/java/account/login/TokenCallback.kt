/*
 * An Android AccountManager callback that feeds the requested auth token into an RxJava emitter. A
 * present token is emitted once. A missing token, cancellation or any other exception is passed on
 * as an error through RxHelper. The finally block then asks RxHelper to complete the emitter in
 * every case, so subscribers always see the stream end.
 */
package account.login

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.OperationCanceledException
import android.os.Bundle
import app.folder.RxHelper
import io.reactivex.ObservableEmitter
import net.daum.android.mail.login.account.setting.GoogleLoginActivity

class TokenCallback(
        private val activity: GoogleLoginActivity,
        subscriber: ObservableEmitter<String>

) : AccountManagerCallback<Bundle> {
    private val subscriber: ObservableEmitter<String> = subscriber

    override fun run(future: AccountManagerFuture<Bundle>) {
        try {
            // future.result blocks until the AccountManager request finishes and throws if it was
            // cancelled or failed. The token is read from the bundle's "authtoken" key, and a null
            // value turns into an "empty token" error.
            future.result.getString("authtoken")?.let { subscriber.onNext(it) }
                    ?: run { RxHelper.errorOrLogSubjectIfActive(subscriber, RuntimeException("empty token")) }
        } catch (e: OperationCanceledException) {
            // Cancellation gets the same treatment as the general catch below.
            RxHelper.errorOrLogSubjectIfActive(subscriber, e)
        } catch (e: Exception) {
            RxHelper.errorOrLogSubjectIfActive(subscriber, e)
        } finally {
            RxHelper.completeSubjectIfActive(subscriber)
        }
    }
}
