package app.common

import app.command.DownloadMessageCommand
import app.executor.ThreadPools
import app.folder.RxHelper
import app.mail.loader.Function1Consumer
import app.mail.loader.MailLoader
import app.mail.loader.SpamCheckHandler
import app.mail.util2.MailUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.daum.android.mail.legacy.model.SMessage

/**
 * The read screen's "ensure the message is valid" step of [MailLoader.load] (kind 2, the only one
 * the loader creates), as the older read screen's loadContent did it: a message whose body is not
 * stored yet is downloaded first; a stored one is, on a refreshing load, checked against the server
 * (SpamCheckHandler kind 1: mail the server no longer has is deleted and the screen closes).
 * Either way the result is saved and the header refreshed (SpamCheckHandler kind 2) before the body
 * is filtered.
 */
class LoadFlagFunction(val kind: Int, val loader: MailLoader, val refresh: Boolean) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val message = p1 as SMessage
        val valid: Single<Any?> = if (!message.isDownloaded) {
            loader.log("download message ${message.mailId}")
            Single.create(DownloadMessageCommand(2, loader.context, message))
                .map { it as Any? }
                .compose(RxHelper.fromScheduler<Any?>(Schedulers.from(ThreadPools.getAccountPool(MailUtils.getMessageAccount(message)))))
        } else if (refresh) {
            SpamCheckHandler(loader, 1).invoke(message) as Single<Any?>
        } else {
            Single.just(message)
        }
        return valid.doOnSuccess(Function1Consumer(2, SpamCheckHandler(loader, 2)))
    }
}
