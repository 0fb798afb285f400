package about

import android.content.Intent
import app.download4.ActionLambda
import app.executor.MailThreadPool
import app.folder.AppUtils
import app.log.LogFileWriter
import app.mail.util.MailUtils
import app.result.TiaraAnalytics
import app.ui.FileUris
import app.update.EnvManager
import java.io.File
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.settings.about.AboutActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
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

            // True when neither account is usable; the result handler then leaves the app's own
            // write screen out.
            val isNullable = query == null
            val disposables = activity.disposables
            disposables.clear()
            val eventHandler = activity.presenter
            // The bug report text (non-empty only), then the zip of the log lines beside it; a
            // progress dialog shows while they are built on the mail pool.
            val request = Single.fromCallable { eventHandler.buildDebugInfo(true) }
                    .filter { StringPredicate.INSTANCE(it) }
                    .flatMap { report ->
                        LogFileWriter.readSyncLog("", MailApplication.debugForceLog).map { path -> Pair(report, path) }.toMaybe()
                    }
                    .subscribeOn(Schedulers.from(MailThreadPool.pool))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { ActionLambda(eventHandler, 13).clear() }
                    .doFinally { activity.dismissDialog() }
            // Errors go to a mode-0 handler on the same activity, so a failed chain still ends in
            // the contact fallback.
            val observer = io.reactivex.internal.operators.maybe.MaybeCallbackObserver<Pair<String, String>>(
                    Consumer { (report, path) -> sendReport(isNullable, query, report, path) },
                    Consumer { ContactUsClickHandler(activity, 0).invoke(it) },
                    Functions.EMPTY_ACTION
            )
            request.subscribe(observer)
            disposables.add(observer)
        }
    }

    /**
     * A mail to the contact address with the report as its text and the log zip attached: written
     * in the app with the usable account, or handed to another mail app when there is none.
     */
    private fun sendReport(isNullable: Boolean, account: Account?, report: String, logPath: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@sample.example"))
        intent.putExtra(Intent.EXTRA_TEXT, report)
        intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(activity, File(logPath)))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "text/plain"
        if (isNullable || account == null) {
            activity.startActivity(Intent.createChooser(intent, null))
        } else {
            intent.putExtra("accountId", account.id.toString())
            AppUtils.startWriteByScheme(activity, intent)
        }
    }
}
