/*
 * Handles a tap on an attachment's remove control by publishing a copy of the attachment list
 * without the bound item to the picker's live data.
 */
package app.write.callbacks

import android.view.View
import net.daum.android.mail.write.model.AttachmentItem

class AttachmentRemoveClickListener(val position: Int, val owner: AttachmentThumbnailAdapter, val item: AttachmentItem) : View.OnClickListener {
    override fun onClick(view: View) {
        val itemCount = owner.items.size
        // Clicks whose position is past the adapter's current size are ignored; removal matches by
        // item, not by position.
        if (position < itemCount) {
            val clickListener = owner.clickListener
            if (clickListener != null) {
                clickListener.holder.viewModel.let { viewModel ->
                    viewModel.attachmentPicker.let { attachmentUseCase ->
                        attachmentUseCase.attachmentsLiveData.value = attachmentUseCase.getAttachments().toMutableList().apply { remove(item) }
                    }
                }
            }
        }
    }
}
