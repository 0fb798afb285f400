/*
 * Binds search results into RecyclerView rows and highlights the search text in the subject,
 * preview and address according to bit flags. onCreateViewHolder picks a footer holder for the
 * footer type. For other rows it picks a StatusRowHolder when preview display is off and a
 * FolderRowHolder otherwise. onBindViewHolder then branches on the holder class. For accounts
 * whose isIncomingCinnamon is true, one footer row follows the messages, but only when there is at
 * least one message. The listeners, flags and searchText are read each time a row is bound, so
 * they should be set before rows are bound.
 */
package search

import android.text.Spanned

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.maillist.row.FolderRowHolder

import app.maillist.row.StatusRowHolder

import app.media.MailBackgroundWork

import app.mail.util2.MailUtils

import app.ui.binding.MessageRowBinding

import app.ui.binding.RelativeContainerBinding

import app.update.EnvManager

import mail.widget.StarListener

import net.daum.android.mail.legacy.model.SMessage

import net.daum.android.mail.legacy.model.folder.DraftsFolder

import net.daum.android.mail.legacy.model.folder.SentFolder

import net.daum.android.mail.legacy.model.folder.base.SFolder

import net.daum.android.mail.search.SearchActivity

import v4.BaseViewHolder

import v4.BaseListAdapter
import app.dialog2.SelectedMessages

class SearchResultAdapter(private val _activity: SearchActivity, items: ArrayList<SMessage>, private val folder: SFolder) : BaseListAdapter() {

    /**
     * The footer's position and the row count are both derived from this list's size.
     */
    var items: List<SMessage> = items

    /**
     * Shared by every message row. A null value leaves newly bound rows without a handler.
     */
    var onItemClickListener: View.OnClickListener? = null

    var onItemLongClickListener: View.OnLongClickListener? = null

    var onClickListener: View.OnClickListener? = null

    private val context = _activity.applicationContext

    var onStarChangeListener: StarListener? = null

    /**
     * Bitmask of the FLAG_ constants. With 0, no field is highlighted.
     */
    var flags = 0

    /**
     * Matched case-insensitively against the displayed address and passed to the keyword
     * highlighting.
     */
    var searchText: String = ""

    init {
        // With stable ids, getItemId must give each row a lasting id. Message rows use the message
        // id, and the footer uses -1.
        this.enableStableIds()
    }

    /**
     * For an isIncomingCinnamon account, 5 messages give 6 rows with the footer at position 5,
     * while 0 messages give 0 rows. Other accounts get exactly the message count.
     */
    override fun getItemCount(): Int {
        return if (this._activity.getCurrentAccount().isIncomingCinnamon){
            if (this.items.isEmpty()) 0
            else this.items.size + 1}
        else { this.items.size}
    }

    override fun getItemId(position: Int): Long {
        // The type is checked first, so items is never indexed at the footer position, which lies
        // one past the last message.
        return if (getItemViewType(position) == VIEW_TYPE_SEARCH_FOOTER) -1 else items[position].id
    }

    override fun getItemViewType(position: Int): Int {
        return if (this._activity.getCurrentAccount().isIncomingCinnamon && position == this.items.size) {
            VIEW_TYPE_SEARCH_FOOTER
        } else {
            VIEW_TYPE_SEARCH_LIST
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Edit mode is on while any message is selected in the shared SelectedMessages holder. It
        // is handed to bindMessageRow below.
        val isEditMode = SelectedMessages.holder.value.selected.size > 0
        // Subject-only row, created when preview display is off.
        if (holder is StatusRowHolder) {
            val message = items[position]
            val b = holder
            b.bindStatusRow(context, b, position, message, folder)
            b.messageLayout.let {
                it.setOnClickListener(onItemClickListener)
                it.setOnLongClickListener(onItemLongClickListener)
            }
            b.profileLayout.setOnClickListener(onClickListener)
            b.star.setOnStarChangeListener(onStarChangeListener)

            // 멀티 / 단일 계정
            if (_activity.getCurrentAccount().id == -1L) {
                // An account id of -1 shows a color bar chosen by each message's own account. Any
                // other account hides the bar.
                b.messageLayout.enableColorBar(MailBackgroundWork.getColorIndexByAccountId(message.accountId))
            } else {
                b.messageLayout.disableColorBar()
            }

            val subject = message.subject
            if (subject != null && subject.isNotEmpty()) {
                // Subject-only rows put the highlighted subject into contentText. Preview rows use
                // subjectText and getDisplaySubject.
                if (hasFlag(FLAG_SUBJECT)) {
                    // The raw subject is highlighted here, whereas the preview row uses
                    // getDisplaySubject.
                    val spannedSubject: Spanned? =
                        MailUtils.highlightKeyword(context, message.subject, searchText)
                    b.contentText.text = spannedSubject
                }
            }

            // Sent and Drafts rows show recipients; all other folders show the sender.
            val address = if ((message.folder is SentFolder) || message.folder is DraftsFolder) {
                message.getDisplayTo()
            } else {
                message.getDisplayFrom()
            }
            val addressView = b.addressView

            // A highlight is set only when the address contains the text and the matching flag is
            // on; every other path resets index and text, so a recycled view keeps no old
            // highlight. For example, address "Team Notice" with search text "not" gives index 5.
            if (address != null && address.isNotEmpty()) {
                if (address.contains(searchText, ignoreCase = true)) {
                    if (((message.folder is SentFolder) || message.folder is DraftsFolder) && hasFlag(FLAG_TO)) {
                        addressView.searchText = searchText
                        addressView.searchIndex =
                            address.indexOf(searchText, ignoreCase = true)
                    } else if (hasFlag(FLAG_FROM)) {
                        addressView.searchText = searchText
                        addressView.searchIndex =
                            address.indexOf(searchText, ignoreCase = true)
                    } else {
                        addressView.searchIndex = 0
                        addressView.searchText = ""
                    }
                } else {
                    addressView.searchIndex = 0
                    addressView.searchText = ""
                }
            } else {
                addressView.searchIndex = 0
                addressView.searchText = ""
            }

            app.mail.util.MailUtils.bindMessageRow(this.context, message, b, folder, isEditMode)

        }
        else if (holder is FolderRowHolder) {
            val message = items[position]
            val h = holder
            // Preview row, created when preview display is on; it gets subject, preview and
            // address handling.
            h.bindFolderRow(context, h, position, message, folder)
            h.messageLayout.let {
                it.setOnClickListener(onItemClickListener)
                it.setOnLongClickListener(onItemLongClickListener)
            }
            h.profileLayout.setOnClickListener(onClickListener)
            h.star.setOnStarChangeListener(onStarChangeListener)

            // 멀티 / 단일 계정
            if (_activity.getCurrentAccount().id == -1L) {
                h.messageLayout.enableColorBar(MailBackgroundWork.getColorIndexByAccountId(message.accountId))
            } else {
                h.messageLayout.disableColorBar()
            }

            val subject = message.subject
            if (subject != null && subject.isNotEmpty()) {
                if (hasFlag(FLAG_SUBJECT)) {
                    val spannedSubject: Spanned? =
                        MailUtils.highlightKeyword(
                            context,
                            message.getDisplaySubject(),
                            searchText
                        )
                    // Written to subjectText; the subject-only row uses contentText instead.
                    h.subjectText.text = spannedSubject
                }
            }
            // The check uses getPreviewText, but the text shown is previewTextWithDefault. Without
            // FLAG_CONTENT, or with no preview, the plain text is set, which replaces any earlier
            // highlight spans.
            val previewText = message.getPreviewText()
            if (previewText != null && previewText.isNotEmpty()) {
                if (hasFlag(FLAG_CONTENT)) {
                    h.contentText.text = MailUtils.highlightKeyword(
                        context,
                        message.previewTextWithDefault,
                        searchText
                    )
                } else {
                    h.contentText.text = message.previewTextWithDefault
                }
            } else {
                h.contentText.text = message.previewTextWithDefault
            }

            val address = if (message.folder is SentFolder || message.folder is DraftsFolder) {
                message.getDisplayTo()
            } else {
                message.getDisplayFrom()
            }
            val addressView = h.addressView

            if (address != null && address.isNotEmpty()) {
                if (address.contains(searchText, ignoreCase = true)) {
                    if (((message.folder is SentFolder) || message.folder is DraftsFolder) && hasFlag(FLAG_TO)) {
                        addressView.searchText = searchText
                        addressView.searchIndex =
                            address.indexOf(searchText, ignoreCase = true)
                    } else if (hasFlag(FLAG_FROM)) {
                        addressView.searchText = searchText
                        addressView.searchIndex =
                            address.indexOf(searchText, ignoreCase = true)
                    } else {
                        addressView.searchIndex = 0
                        addressView.searchText = ""
                    }
                } else {
                    addressView.searchIndex = 0
                    addressView.searchText = ""
                }
            } else {
                addressView.searchIndex = 0
                addressView.searchText = ""
            }

            app.mail.util.MailUtils.bindMessageRow(this.context, message, h, folder, isEditMode)
        } else if ((holder) is SearchFooterViewHolder) {
            val f = holder
            // The activity itself handles the footer click.
            f.searchListWebButton.setOnClickListener(_activity)
        }
    }

    override fun onCreateViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        // Read each time a holder is created, so a setting change affects only holders created
        // afterwards.
        val isSubjectOnly = !EnvManager.getInstance().isDisplayPreview()

        return if (viewType == VIEW_TYPE_SEARCH_FOOTER) {
            val v = RelativeContainerBinding.inflate(_activity.layoutInflater, parent, false)

            SearchFooterViewHolder(v)
        } else {
            if (isSubjectOnly) {
                // Both row branches inflate the same binding and differ only in the holder class,
                // which decides the bind path.
                val b = MessageRowBinding.inflate(_activity.layoutInflater, parent)
                StatusRowHolder(b, folder)
            } else {
                val b = MessageRowBinding.inflate(_activity.layoutInflater, parent)
                FolderRowHolder(b, folder)
            }
        }
    }

    fun hasFlag(flag: Int): Boolean {
        // Every bit of flag must be set. With flags = 5 (FROM and SUBJECT), hasFlag(4) is true and
        // hasFlag(8) is false.
        return ((this.flags and flag) == flag)
    }

    companion object {
        /**
         * The footer type is 0 and the list type is 1; getItemViewType returns only these two.
         */
        const val VIEW_TYPE_SEARCH_LIST = 1
        private const val VIEW_TYPE_SEARCH_FOOTER = 0

        // 검색 대상 플래그 ([flags] 비트)
        const val FLAG_FROM = 1
        /**
         * Distinct powers of two, so the flags combine with "or" into flags without overlap.
         */
        const val FLAG_TO = 2
        const val FLAG_SUBJECT = 4
        const val FLAG_CONTENT = 8
    }
}
