/*
 * Saves an EML attachment stream under fileName through the PermissionRequester callbacks and
 * reports the outcome through a Single emitter. start() builds the downloader's stream source and
 * attaches ActionCallback via doFinally, so it runs on success and on error alike. It then
 * composes the source with the mail pool scheduler and RxHelper.fromContext(config), and routes
 * success and error to the emitter through ResultForwarder. onFailed errors the emitter with a
 * FolderException only if the emitter is still active.
 */
package app.eml

import app.account.actions.ConsumerCallback
import app.base.BaseAppCompatActivity
import app.download.PermissionRequester
import app.download.AttachmentDownloader
import app.error.FolderException
import app.folder.ActionCallback
import app.folder.RxHelper
import app.update.EnvManager
import app.mail.util2.MailUtils
import io.reactivex.SingleEmitter
import java.io.InputStream

class EmlStreamSaver(
    private val config: BaseAppCompatActivity,
    private val fileName: String,
    private val inputStream: InputStream,
    private val replaceExisting: Boolean,
    private val emitter: SingleEmitter<Any>
) : PermissionRequester {
    override fun start() {
        EnvManager.getInstance()
        val observable = AttachmentDownloader.getInstance().createStreamSource(config, fileName, inputStream, replaceExisting)
        val action = ActionCallback(inputStream, 22)
        val subscription = observable.doFinally(action).compose(RxHelper.fromMailPoolScheduler()).compose(RxHelper.fromContext(config))
        val successHandler = ConsumerCallback(
            14,
            ResultForwarder(emitter, 0)
        )
        val errorHandler = ConsumerCallback(
            15,
            ResultForwarder(emitter, 1)
        )
        RxHelper.subscribeSingle(subscription, successHandler, errorHandler)
    }

    override fun onFailed(requestCode: Int) {
        RxHelper.errorSingleIfActive(emitter, FolderException(""))
    }
}
