/*
 * Binds a one-line mail-list row in which the subject moves into the content line and the state
 * label, cancel button and second line stay hidden. For that reason the constructor colors the
 * content text with the subject color. bindStatusRow runs the shared bindItem, then overrides
 * visibility, the address line, the star and the folder badge from the folder it is passed.
 */
package app.maillist.row

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.folder.DateFormats
import app.ui.binding.MessageRowBinding
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawableId
import app.mail.util2.MailUtils
import mail.widget.SwitchState

class StatusRowHolder(
    binding: MessageRowBinding,
    folder: SFolder
) : MessageRowHolder(MailUtils.attachLayoutView(binding), folder) {

    val secondLine: RelativeLayout
    val stateText: TextView
    val cancelSentText: TextView

    init {
        this.stateText = binding.messageListRowState
        this.cancelSentText = binding.messageListRowCancelSent
        this.secondLine = binding.messageListSecondLine

        this.contentText.setTextColor(
            getThemeColor(
                this.context,
                R.color.message_list_row_text_subject
            )
        )
    }

    fun bindStatusRow(context: Context,
                      holder: StatusRowHolder,
                      position: Int,
                      item: SMessage,
                      currentFolder: SFolder) {
        // bindItem must run first: it puts the preview into the content text, which this method
        // replaces with the subject at its end.
        this.bindItem(context, holder, item, currentFolder)

        // Status rows never show the second line.
        this.secondLine.setVisibility(View.GONE)

        val folderRes: Int = getThemeDrawableId(context, R.drawable.show_folder_bg_rect)
        holder.folderText.apply {
            setBackgroundResource(folderRes)
            setTextColor(getThemeColor(context, R.color.message_list_row_text_folder_name))
        }

        // Unlike the plain-folder case in FolderRowHolder, star visibility here depends only on
        // the folder, not on the item's own folder.
        val showStar: Boolean = currentFolder.showStar()
        holder.star.setVisibility(if (showStar) View.VISIBLE else View.GONE)

        val showFolderName: Boolean = currentFolder.showFolderName()
        holder.folderText.setVisibility(if (showFolderName) View.VISIBLE else View.GONE)

        holder.stateText.setVisibility(View.GONE)
        holder.cancelSentText.setVisibility(View.GONE)

        // A null display name becomes an empty sender. The date is the received date, and unread
        // rows get the unread style.
        val displayName: String = app.mail.util.MailUtils.getDisplayName(context, currentFolder, item) ?: ""
        holder.addressView.apply {
            from = displayName
            dateString = DateFormats.formatMailDate(item.getReceivedDate())
            hasAttach = item.hasAttachment()
            unread = !item.isSeen
            invalidate()
        }

        val unseen: Boolean = !item.isSeen
        MailUtils.setTextViewBold(holder.subjectText, unseen)

        holder.star.apply {
            initClickListener()
            tag = item
            setStar(if (item.isImportant) SwitchState.ON else SwitchState.OFF)
        }


        val folderName: String = item.folder?.displayName ?: currentFolder.displayName
        holder.folderText.setText(folderName)

        // The content line carries the subject in bold while the message is unseen, matching the
        // bolding of subjectText above.
        holder.contentText.apply {
            setText(item.getDisplaySubject())
            MailUtils.setTextViewBold(this, !item.isSeen)
        }
    }
}
