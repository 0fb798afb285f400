package about

import app.callbacks2.AccountFilterAction
import app.download4.ActionLambda
import app.folder.AppUtils
import app.folder.PresenterAction
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.result.TiaraAnalytics
import app.update.EnvManager
import callbacks.AccountActionHandler
import net.daum.android.mail.settings.about.AboutActivity
import io.reactivex.internal.functions.Functions
import io.reactivex.Single

/**
 * Mode 0 treats the argument as a Throwable and any other mode as a Boolean; a mismatched type
 * throws ClassCastException.
 */
internal class ContactUsClickHandler(private val activity: AboutActivity, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(x: Any?) {
        when (mode) {
            0 -> onThrowable(x as Throwable)
            else -> onNext(x as Boolean)
        }
    }

    /**
     * Any error falls back to writing to the fixed contact address, and the throwable is ignored.
     */
    private fun onThrowable(throwable: Throwable) {
        AppUtils.writeToContact(activity, "SampleApp", "support@sample.example")
    }

    private fun onNext(require4Part: Boolean) {
        // A false result does nothing.
        if (require4Part) {
            TiaraAnalytics.shared.value.sendEvent(activity, "\ubb38\uc758\ud558\uae30")
            // Prefer the default sending account, else the first account that can still sign in
            var query = MailUtils.getAccountManager().getAccountById(EnvManager.getInstance().defaultSendAccountId)
            if (query == null || query.isAuthenticationFailed) {
                query = MailUtils.getAccountManager().accounts.firstOrNull { !it.isAuthenticationFailed }
            }

            // True when neither account is usable; both the filter step and the result handler
            // receive it.
            val isNullable = query == null
            val disposables = activity.disposables
            disposables.e()
            val eventHandler = activity.presenter
            val emptyConsumer = Functions.emptyConsumer<Any?>()
            val emptyAction = Functions.EMPTY_ACTION
            // Chain the presenter's steps, switch schedulers and keep the subscription
            val request = fd.k_2(
                fd.k_2(
                    fd.j_2(
                        fd.g_2(Single.create(PresenterAction(eventHandler, 15)), StringPredicate.INSTANCE),
                        AccountFilterAction(3, eventHandler, isNullable),
                        2
                    ),
                    ActionLambda(eventHandler, 13),
                    emptyConsumer,
                    emptyAction
                ),
                emptyConsumer,
                emptyConsumer,
                PresenterAction(eventHandler, 18)
            ).a(RxHelper.fromMailPoolToMain())
            // Errors go to a mode-0 handler on the same activity, so a failed chain still ends in
            // the contact fallback.
            val observer = io.reactivex.internal.operators.maybe.MaybeCallbackObserver(
                AccountActionHandler(isNullable, activity, query),
                ContactUsClickHandler(activity, 0),
                emptyAction
            )
            request.b(observer)
            disposables.b(observer)
        }
    }
}
