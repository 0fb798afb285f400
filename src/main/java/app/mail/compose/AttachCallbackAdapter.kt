/*
 * Bridges the attachment loader's callbacks to an RxJava Maybe. A failed add, or an item whose
 * extension is in the blocked set, ends the Maybe with an error. Any other item is logged and
 * emitted as the single success value.
 */
package app.mail.compose

import android.util.Log
import app.write.error.EmptyAttachEvent
import app.write.error.GuessTypeException
import app.ui.Logger2
import net.daum.android.mail.legacy.model.FileAttachInfo
import net.daum.android.mail.write.model.AttachmentItem
import app.folder.FileUtil
import io.reactivex.MaybeEmitter

class AttachCallbackAdapter(private val callback: MaybeEmitter<AttachmentItem>) : FileAttachInfo.IAddAttachment {

    override fun onAddFailItem() {
        callback.onError(EmptyAttachEvent("", 2))
    }

    override fun onAddItem(item: AttachmentItem) {
        // The extension comes from the item's name alone, so renaming a file changes whether it is
        // blocked.
        val fileExt: String = FileUtil.fileExtension(item.name)
        // A blocked extension is reported as an error and the item is not passed on; onComplete
        // runs on both paths.
        if (FileUtil.blockedExtensions.contains(fileExt)) {
            callback.onError(GuessTypeException(fileExt))
        } else {
            Logger2.printLog(Log.INFO, "WriteViewModel", "[attachment/onAddItem] item name : " + item.name + " , type : " + fileExt)
            callback.onSuccess(item)
        }
        callback.onComplete()
    }
}
