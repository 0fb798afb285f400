/*
 * Base holder for a mail-list row. The constructor finds the shared child views and lays out the
 * content text once, for the folder it is built with. bindItem fills the fields common to every
 * row kind, and subclasses call it first and then overwrite what their row kind shows differently.
 * bindItem also sets folder from the item, so folder can be read only after the first bind. When
 * touch exploration is on, bindItem builds a spoken summary and installs a
 * RowAccessibilityDelegate with read and star actions.
 */
package app.maillist.row

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.folder.DateFormats
import app.ui.DisplayUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.ThreadMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.widget.MessageLinearLayout
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.list.view.MailListAddressView
import app.view.animation.getThemeColor
import unnamed.CommonUtils
import util.MailUtils
import v4.BaseViewHolder
import app.dialog2.SelectedMessages
import androidx.core.content.res.ResourcesCompat

abstract class MessageRowHolder(itemView: View, currentFolder: SFolder) :
    BaseViewHolder(itemView) {

    /**
     * Set only by bindItem, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var folder: SFolder
    val context: Context
    val messageLayout: MessageLinearLayout
    val addressView: MailListAddressView
    val profileLayout: LinearLayout
    val checkBox: CheckBox
    val profileText: TextView
    val profileDivider: View
    val subjectText: TextView
    val contentText: TextView
    val folderText: TextView
    val star: Star

    init {
        this.context = itemView.context
        // The row's root view must be a MessageLinearLayout, because any other root makes this
        // cast throw.
        this.messageLayout = itemView as MessageLinearLayout
        this.addressView = itemView.findViewById<MailListAddressView>(R.id.message_list_address_view)
        this.profileLayout =
            itemView.findViewById<LinearLayout>(R.id.message_list_profile_whole_layout)
        // The checkbox gets a transparent button drawable, so its default check mark is not drawn.
        this.checkBox = itemView.findViewById<CheckBox>(R.id.message_list_row_check).apply {
            val drawableId: Int = R.drawable.transparent
            val resources: Resources = context.resources
            val drawable: Drawable? =
                ResourcesCompat.getDrawable(resources, drawableId, null)
            buttonDrawable = drawable
        }
        this.profileText = itemView.findViewById<TextView>(R.id.profile_text)
        this.profileDivider = itemView.findViewById<View>(R.id.message_list_row_profile_divider)
        this.subjectText = itemView.findViewById<TextView>(R.id.message_list_row_subject)
        this.contentText = itemView.findViewById<TextView>(R.id.message_list_row_content)
        this.folderText = itemView.findViewById<TextView>(R.id.message_list_row_folder)
        this.star = itemView.findViewById<Star>(R.id.message_list_row_star)

        this.subjectText.setTextColor(
            getThemeColor(
                this.context,
                R.color.message_list_row_text_subject
            )
        )

        // Content margins depend on whether the constructor folder shows a folder-name badge. With
        // a badge, the content sits left of it with a 5dp right gap; without one, the right gap is
        // 45dp. Top and bottom margins are 5dp and 15dp in both cases, converted to pixels for the
        // device.
        val showFolderContentWidth: Int = DisplayUtils.dpToPxInt(this.context, 5)
        val hideFolderContentWidth: Int = DisplayUtils.dpToPxInt(this.context, 45)
        val topMargin: Int = DisplayUtils.dpToPxInt(this.context, 5)
        val bottomMargin: Int = DisplayUtils.dpToPxInt(this.context, 15)

        val leftRule: Int = RelativeLayout.LEFT_OF
        val alignParentRule: Int = RelativeLayout.ALIGN_PARENT_LEFT
        val lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        lp.setMargins(0, topMargin, 0, bottomMargin)

        // The layout is fixed at construction, so a holder later bound with a folder whose
        // showFolderName differs keeps this layout.
        if (currentFolder.showFolderName()) {
            lp.rightMargin = showFolderContentWidth
        } else {
            lp.rightMargin = hideFolderContentWidth
        }

        if (currentFolder.showFolderName()) {
            lp.addRule(leftRule, this.folderText.getId())
        }
        lp.addRule(alignParentRule)
        this.contentText.setLayoutParams(lp)
    }


    /**
     * Callers pass this same holder as holder. Row fields are written through holder, while
     * folder, context and the delegate's row come from this.
     */
    fun bindItem(context: Context,
                 holder: MessageRowHolder,
                 item: SMessage,
                 currentFolder: SFolder
    ) {
        // An item without a folder is given the current folder, which changes the item itself.
        // From here on, item.folder is non-null for the rest of the bind.
        if (item.folder == null) {
            item.folder = currentFolder
        }
        this.folder = item.folder!!

        val messageLayout: MessageLinearLayout = holder.messageLayout
        messageLayout.setTag(item)

        holder.checkBox.apply {
            tag = item
            // The checkbox state comes from the shared selection held in SelectedMessages, not
            // from the item, so it reflects selections made anywhere that set holds.
            val selectedMessages = SelectedMessages.holder.value
            isChecked = selectedMessages.contains(item)
        }

        holder.profileLayout.setTag(item)
        holder.subjectText.setText(item.getDisplaySubject())
        holder.contentText.setText(item.previewTextWithDefault)

        // The thread count is used only in thread view for ThreadMessage items, and is 0
        // otherwise. The thread marker appears only for counts above 1, so a thread of one message
        // shows no marker.
        val threadCount: Int =
            if (currentFolder.isThreadView && item is ThreadMessage) item.totalThreadCount else 0
        holder.addressView.apply {
            this.threadCount = threadCount
            showThread = currentFolder.isThreadView && item is ThreadMessage && item.totalThreadCount > 1
        }

        // Only while touch exploration is active, the row gets a description made of the sender,
        // subject, folder and date labels joined by ", ", followed by the starred and attachment
        // labels. Each of those last two is an empty string when it does not apply.
        if (MailUtils.isTouchExplorationActive(context)) {
            val accessibilitySender: String = this.context.getString(R.string.accessibility_maillist_sender)
            val sender: String = app.text.StringConcat.concat(accessibilitySender, item.getDisplayFrom())

            val accessibilitySubject: String = this.context.getString(R.string.accessibility_maillist_subject)
            val subject: String = app.text.StringConcat.concat(accessibilitySubject, item.getDisplaySubject())

            val accessibilityFolder: String = this.context.getString(R.string.accessibility_maillist_folder)
            val displayName: String = CommonUtils.concatTwo(accessibilityFolder, item.folder!!.displayName)

            val formatted: String = DateFormats.formatMailDate(item.receivedDateForUI)
            val accessibilityDate: String = this.context.getString(R.string.accessibility_maillist_date)
            val dateString: String = CommonUtils.concatTwo(accessibilityDate, formatted)

            val starString: String =
                if (item.isImportant) this.context.getString(R.string.accessibility_maillist_starred) else ""
            val attachString: String =
                if (item.hasAttachment()) this.context.getString(R.string.accessibility_maillist_has_attachments) else ""

            val sb = StringBuilder()
            val base: StringBuilder = sb.append(sender)
            val separator: String = ", "
            base.append(separator)
            sb.append(subject)

            sb.append(separator).append(displayName).append(separator).append(dateString)

            messageLayout.contentDescription =
                    CommonUtils.concat(sb, separator, starString, separator, attachString)

            // The delegate captures the starred flag at this bind, so its star action label
            // matches the state at that moment.
            val delegate: RowAccessibilityDelegate = RowAccessibilityDelegate(
                this, item.isImportant, holder
            )

            this.itemView.setAccessibilityDelegate(delegate)
        }
    }

}
