/*
 * Common base for attachment list item holders: clicks on the item view go to a ClickDispatcher,
 * and each bind stores the position and the attachment as tags on the item view.
 */
package mail.attach.view

import android.view.View
import android.widget.AdapterView
import app.attachment.Attachment
import app.ui3.ClickDispatcher
import net.daum.android.mail.R
import v4.BaseViewHolder

abstract class AttachmentViewHolderBase(itemView : View) : BaseViewHolder(itemView) {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    init {
        itemView.setOnClickListener(ClickDispatcher(14, this, itemView))
    }

    var onItemClickListener: AdapterView.OnItemClickListener? = null

    open fun bindAttachment(positoin : Int, attachment: Attachment) {
        itemView.setTag(R.id.attach_list_item_view_position_id, positoin)
        itemView.setTag(R.id.attach_list_item_view_position_attachment, attachment)
    }

    /**
     * Does nothing by default, so holders that have no progress display can ignore progress
     * updates.
     */
    open fun drawProgress(progress: Float) = Unit
}
