package app.save

import app.base.BaseAppCompatActivity
import app.eml.EmlStreamSaver
import app.mail.sync5.MailSyncHelper
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.InputStream

/**
 * Saves the stream as a download under the file name once storage may be written (asking for the
 * permission where the system needs it); the result or the failure goes to the subscriber.
 */
class SaveEmitter(
    private val activity: BaseAppCompatActivity,
    private val fileName: String,
    private val inputStream: InputStream,
    private val replaceExisting: Boolean,
    private val requestCode: Int
) : SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        val saver = EmlStreamSaver(activity, fileName, inputStream, replaceExisting, emitter)
        MailSyncHelper.checkStoragePermission(activity) { granted ->
            if (granted) saver.start() else saver.onFailed(requestCode)
        }
    }
}
