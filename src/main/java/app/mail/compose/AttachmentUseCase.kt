/*
 * Holds the compose screen's attachment list in LiveData and decides which new items may join it.
 * Uris are loaded one at a time through an Rx stream, and each loaded item goes through
 * addAttachment. addAttachment throws on empty, duplicate, over-limit or over-4GB items, while
 * batch adds skip refused items silently. Both paths end in getAddableItemOrNull, which enforces
 * the 50-item cap. On Cinnamon incoming accounts it also marks oversized items as big.
 */
package app.mail.compose

import android.util.Log
import app.webview4.DeferredUiAction
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.write.error.AttachmentException
import app.write.error.EmptyFileError
import app.write.error.ExceedBigSizeError
import app.write.error.SenderException
import app.ui.Logger2
import app.write.address.MailSendUtils
import net.daum.android.mail.legacy.model.FileAttachInfo
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.model.AttachmentItem
import mail.attachment.SenderItem
import app.folder.AppExecutor
import app.folder.RxHelper
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.functions.ObjectHelper

class AttachmentUseCase {

    // 현재 첨부된 파일 목록과 에러를 나타내는 LiveData
    val attachmentsLiveData = MutableLiveData<List<AttachmentItem>>()
    val errorLiveData = MutableLiveData<AttachmentError>()

    companion object {
        val MAX_ATTACHMENT_COUNT: Int = 50

        // 크기가 있고 대용량이 아닌 첨부들과 새 항목의 합이 발송 한도 이상이면 true
        fun isWithinSizeLimit(metaData: SenderItem, newItem: AttachmentItem, currentList: List<AttachmentItem>): Boolean {
            // Example: sizes of 10 MB, 0 and a 5 MB big item count as 10 MB, so a new 3 MB item
            // makes 13 MB, which is compared against the account's limit.
            val totalSizeOfValidAttachments = currentList.filter { it.size > 0L && !it.isBig }.sumOf { it.size }
            return totalSizeOfValidAttachments + newItem.size >= MailSendUtils.sizeLimitBytes(metaData.email)
        }
    }

    fun addAttachment(metaData: SenderItem, item: AttachmentItem, excludeDuplicate: Boolean) {
        item.size.takeIf { it > 0L } ?: throw (EmptyFileError())
        if (isDuplicate(item)) {
            // With excludeDuplicate set, a duplicate is dropped with no error and no change to the
            // list.
            if (!excludeDuplicate) throw AttachmentException(item)
        } else if (!metaData.account.isIncomingCinnamon && isWithinSizeLimit(metaData, item, getAttachments())) {
            throw (SenderException(metaData))
        } else if (item.size >= 4294967296L) { // 4GB
            throw (ExceedBigSizeError())
        } else {
            val mutableItems = getAttachments().toMutableList()
            // The count cap and the big flag are applied here, and a null result leaves the stored
            // list as it was.
            val newItem: AttachmentItem? = getAddableItemOrNull(metaData, item, mutableItems)
            newItem?.let {
                Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] addAttachment $item ")
                mutableItems.add(it)
                attachmentsLiveData.value = mutableItems
            }
        }
    }

    fun addAttachments(metaData: SenderItem, items: ArrayList<AttachmentItem>) {
        val mutableItems = getAttachments().toMutableList()
        items.forEach {
            // Each item is checked against the growing mutableItems, so repeats within one batch
            // are dropped too. Refused items are skipped without throwing.
            val newItem: AttachmentItem? = getAddableItemOrNull(metaData, it, mutableItems)
            newItem?.let {
                Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] addAttachment $it ")
                mutableItems.add(it)
            }
        }
        // The whole batch causes a single LiveData update, which is set even when nothing was
        // added.
        attachmentsLiveData.value = mutableItems
    }

    fun attachDataWithUris(activity: WriteActivity, metaData: SenderItem, uriList: List<Uri>): io.reactivex.Observable<AttachmentItem> {
        val uriSource = io.reactivex.Observable.fromIterable(uriList)
        ObjectHelper.verifyPositive(2, "prefetch")
        // concatMapMaybe subscribes to one uri's Maybe at a time, so items arrive in uri order; 2
        // is the uri prefetch, checked to be positive just above.
        val observed = uriSource.concatMapMaybe({ uri: Uri ->
            Logger2.printLog(Log.VERBOSE, "WriteViewModel", "[attachment] concatmap $uri")
            io.reactivex.Maybe.create<AttachmentItem> { emitter ->
                FileAttachInfo.attachData(activity, uri, AttachCallbackAdapter(emitter))
            }
        }, 2).compose(RxHelper.fromMailPool<AttachmentItem>())
        // An exception thrown by addAttachment here becomes the stream's error and ends it, so
        // later uris are not attached.
        val withOnNext = observed.doOnNext({ item: AttachmentItem ->
            this.addAttachment(metaData, item, false)
        })
        return withOnNext.doOnError({ t: Throwable ->
            Logger2.error("WriteViewModel", "attachDataWithUris", t)
            // The refused attachment's error is shown on the write screen (DeferredUiAction kind 4).
            AppExecutor.runMainPosted(DeferredUiAction(4, t, activity))
        })
    }


    // 새로운 첨부 항목이 현재 목록에 이미 있는지 판단
    fun isDuplicate(newItem: AttachmentItem): Boolean {
        return getAttachments().count { it.name.equals(newItem.name, true) && it.size == newItem.size } > 0
    }

    // 추가할 수 있는 첨부 항목이면 반환하고, 아니면 null
    fun getAddableItemOrNull(metaData: SenderItem, newItem: AttachmentItem, currentList: List<AttachmentItem>): AttachmentItem? {
        Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] getAddableAttachmentItemOrNull $newItem ")
        if (currentList.size >= MAX_ATTACHMENT_COUNT) {
            Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] too many attachments. ignored")
            // postValue allows this to be called off the main thread. Once 50 items are held, the
            // new item is dropped.
            errorLiveData.postValue(AttachmentError.OVER_MAX_ATTACHMENT)
        } else if (!isDuplicate(newItem) && currentList.none { it.name.equals(newItem.name, true) && it.size == newItem.size }) {
            if (!isWithinSizeLimit(metaData, newItem, currentList)) {
                return newItem
            } else if (metaData.account.isIncomingCinnamon) {
                newItem.isBig = true
                return newItem
            }
            Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] getAddableAttachmentItemOrNull big. ignored")
        } else {
            Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] getAddableAttachmentItemOrNull exist. ignored")
        }
        return null
    }

    // 첨부된 파일 목록 반환
    fun getAttachments(): List<AttachmentItem> {
        // Before any list has been stored (no value yet) this returns an empty list.
        return attachmentsLiveData.value ?: emptyList()
    }

}
