/*
 * Binds one mail-list row that has a second line holding a state label and a cancel button, and
 * picks one of three layouts by the folder being shown. The constructor reads the extra views from
 * the binding and sets text colors once from the folder it is built with. bindFolderRow decides
 * again on each bind from the folder it is passed. Each bind first runs the shared bindItem from
 * MessageRowHolder, then overwrites the subject, content, address line and view visibility for the
 * reserved-send folder, the sent-notification folder or any other folder.
 */
package app.maillist.row

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.folder.DateFormats
import app.folder.AppUtils.Companion.hasFlag
import app.ui.binding.MessageRowBinding
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.list.view.MailListAddressView
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawable
import app.view.animation.getThemeDrawableId
import app.mail.util2.MailUtils
import mail.widget.SwitchState

/**
 * Needs a binding that holds the state, cancel and second-line views, because the base class does
 * not look these up.
 */
class FolderRowHolder(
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

        // Colors come from the constructor folder. Every case gives the content text the date
        // color, and only the sent-notification case also sets the subject to the read color.
        when (folder) {
            is DaumReserveFolder -> {
                contentText.setTextColor(
                    getThemeColor(context, R.color.message_list_row_text_date)
                )
            }
            is DaumSentNotiFolder -> {
                subjectText.setTextColor(
                    getThemeColor(context, R.color.mail_text_normal_read)
                )
                contentText.setTextColor(
                    getThemeColor(context, R.color.message_list_row_text_date)
                )
            }
            else -> {
                contentText.setTextColor(
                    getThemeColor(context, R.color.message_list_row_text_date)
                )
            }
        }
    }

    /**
     * bindItem runs first because each branch below overwrites the subject or content text it set.
     * The branch is chosen from currentFolder, which can differ from the folder this holder was
     * built with.
     */
    fun bindFolderRow(context: Context,
                      holder: FolderRowHolder,
                      position: Int,
                      item: SMessage,
                      currentFolder: SFolder) {
        this.bindItem(context, holder, item, currentFolder)

        // The second line is made visible on every bind, even in the plain-folder branch, which
        // hides both of its state views.
        this.secondLine.setVisibility(View.VISIBLE)

        // The folder badge gets its background and color before branching, so all three branches
        // start from the same badge styling.
        val folderRes: Int = getThemeDrawableId(context, R.drawable.show_folder_bg_rect)
        holder.folderText.apply {
            setBackgroundResource(folderRes)
            setTextColor(getThemeColor(context, R.color.message_list_row_text_folder_name))
        }

        val reserveFolder: Boolean = currentFolder is DaumReserveFolder

        val contentText: TextView = holder.contentText
        val subjectText: TextView = holder.subjectText
        val star: Star = holder.star
        val stateText: TextView = holder.stateText
        val cancelSentText: TextView = holder.cancelSentText
        val addressView: MailListAddressView = holder.addressView

        var mask: Long

        when {
            reserveFolder -> {
                // Reserved mails hide the star and the folder badge and show the state label in
                // their place.
                star.setVisibility(View.GONE)
                holder.folderText.setVisibility(View.GONE)

                stateText.setVisibility(View.VISIBLE)

                cancelSentText.apply {
                    // The cancel button appears only while the item reports isReserveMailWait.
                    setVisibility(if (item.isReserveMailWait) View.VISIBLE else View.GONE)
                    tag = item
                    background = getThemeDrawable(context, R.drawable.show_folder_bg_rect)
                    setTextColor(getThemeColor(context, R.color.setting_header_title_text_color))
                    text = context.getString(R.string.toolbar_cancel_reserve)
                }

                subjectText.setText(item.getDisplaySubject())

                addressView.apply {
                    // In this folder the address line shows the recipients and the sent date. A
                    // null recipient string becomes empty.
                    from = item.getDisplayTo() ?: ""
                    dateString = DateFormats.formatMailDate(item.sentDate)
                    hasAttach = item.hasAttachment()
                    invalidate()
                }

                // The content line shows the received date placed into the reserve-sent-date HTML
                // template, which replaces the preview that bindItem set.
                val reserveDate: String = DateFormats.formatMailDate(item.getReceivedDate())
                val reseveParentArgs: Array<Any> = arrayOf(reserveDate)
                contentText.setText(
                    MailStringUtils.formatHtml(
                        context.getResources().getString(R.string.message_list_reserve_sent_date),
                        *reseveParentArgs
                    )
                )

                // Reserved-delivery state bits of the mail status mask
                mask = item.mailStatusMask
                // The bits are tested in order and the first set bit picks the label. For a mask
                // with both 4096 and 8192 set, the 4096 label wins. A mask with none of the four
                // bits gets the default send label.
                stateText.apply {
                    setText(
                        when {
                            hasFlag(mask, 4096L) -> {
                                R.string.message_status_reserve_deliver_wait
                            }
                            hasFlag(mask, 8192L) -> {
                                R.string.message_status_reserve_deliver_succeeded
                            }
                            hasFlag(mask, 16384L) -> {
                                R.string.message_status_reserve_deliver_temp_failed
                            }
                            hasFlag(mask, 32768L) -> {
                                R.string.message_status_reserve_deliver_perm_failed
                            }
                            else -> {
                                R.string.message_list_send_default
                            }
                        }
                    )
                }

                mask = item.mailStatusMask
                // Color uses its own order: bit 8192 wins over 32768. Bits 4096 and 16384 get the
                // same default color as a mask with no bits set.
                val mailStatusColor: Int = when {
                    hasFlag(mask, 8192L) -> {
                        -12680472
                    }
                    hasFlag(mask, 32768L) -> {
                        -385969
                    }
                    else -> {
                        -10066330
                    }
                }
                stateText.setTextColor(mailStatusColor)
            }
            // Every item bound in this folder must be a DaumSentNotiMessage, because the casts
            // below throw ClassCastException for any other type.
            currentFolder is DaumSentNotiFolder -> {
                star.setVisibility(View.GONE)
                holder.folderText.setVisibility(View.GONE)

                stateText.setVisibility(View.VISIBLE)

                cancelSentText.apply {
                    setVisibility(View.VISIBLE)
                    // Only cancelable notifications show the cancel button.
                    setVisibility(if ((item as DaumSentNotiMessage).isCancelable) View.VISIBLE else View.GONE)
                    tag = item
                    background = getThemeDrawable(context, R.drawable.show_folder_bg_rect)
                    setTextColor(getThemeColor(context, R.color.setting_header_title_text_color))
                }

                val message: DaumSentNotiMessage = item as DaumSentNotiMessage

                subjectText.setText(message.getDisplaySubject())

                addressView.apply {
                    // The address line shows the sender and the check time. A check time of 0
                    // shows "-" instead of a formatted date.
                    from = message.getDisplayFrom() ?: ""
                    val date: String = DateFormats.formatMailDate(message.getCheckTimeLong())
                    dateString = if (message.getCheckTimeLong() == 0L) "-" else date
                    hasAttach = item.hasAttachment()
                    invalidate()
                }

                // The content line shows the received date through the sent-notification template,
                // replacing the preview from bindItem.
                val receivedDate: String = DateFormats.formatMailDate((message as SMessage).getReceivedDate())
                val args: Array<Any> = arrayOf(receivedDate)
                contentText.setText(
                    MailStringUtils.formatHtml(
                        context.getResources().getString(R.string.message_list_sentnoti_sent_date),
                        *args
                    )
                )

                stateText.apply {
                    // Each of the five known check codes maps to its own label. Any other
                    // character, including a lowercase form of one of them, falls back to the
                    // default send label.
                    val checkCode: Char = message.getCheckCode()
                    setText(
                        when (checkCode) {
                            'V' -> {
                                R.string.message_list_read_yes
                            }
                            'N' -> {
                                R.string.message_list_read_no
                            }
                            'C' -> {
                                R.string.message_list_cancel_sent
                            }
                            'F' -> {
                                R.string.message_list_send_fail
                            }
                            'B' -> {
                                R.string.message_list_send_reject
                            }
                            else -> {
                                R.string.message_list_send_default
                            }
                        }
                    )
                }

                val code: Char = message.getCheckCode()
                // 'N' gets the same color as bit 8192 in the reserve branch, and 'F' and 'B' share
                // the color of bit 32768. 'V', 'C' and any other code use the default color.
                val statusColor: Int = when (code) {
                    'N' -> {
                        -12680472
                    }
                    'F', 'B' -> {
                        -385969
                    }
                    else -> {
                        -10066330
                    }
                }
                stateText.setTextColor(statusColor)
            }
            else -> {
                // The star shows only when the folder allows stars and the item's own folder, as
                // returned by getFolderIfEmptyUpdate, is not a reserve folder.
                val showStarNo: Int =
                    if (currentFolder.showStar() && item.getFolderIfEmptyUpdate() !is DaumReserveFolder) View.VISIBLE else View.GONE
                star.setVisibility(showStarNo)

                val showFolderName: Boolean = currentFolder.showFolderName()
                holder.folderText.setVisibility(if (showFolderName) View.VISIBLE else View.GONE)

                // Plain folders hide the state label and the cancel button, although the second
                // line stays visible.
                stateText.setVisibility(View.GONE)
                cancelSentText.setVisibility(View.GONE)

                // A null display name becomes an empty sender. The date shown is the received
                // date, and unread rows are drawn in the unread style.
                val mailListFrom: String = app.mail.util.MailUtils.getDisplayName(context, currentFolder, item) ?: ""
                addressView.apply {
                    from = mailListFrom
                    dateString = DateFormats.formatMailDate(item.getReceivedDate())
                    hasAttach = item.hasAttachment()
                    unread = !item.isSeen
                    invalidate()
                }

                // Read mails use the read color at normal weight, and unread mails use the subject
                // color in bold.
                val seenColor: Int =
                    if (item.isSeen) R.color.mail_text_normal_read else R.color.message_list_row_text_subject
                val subjectColor: Int = getThemeColor(context, seenColor)
                subjectText.setTextColor(subjectColor)

                val isUnseen: Boolean = !item.isSeen
                MailUtils.setTextViewBold(subjectText, isUnseen)

                star.apply {
                    // The star is set up again and retagged on each bind, so a reused holder's
                    // star carries the message currently bound.
                    initClickListener()
                    setTag(item)
                    setStar(if (item.isImportant) SwitchState.ON else SwitchState.OFF)
                }

                // Shows the message's own folder name and falls back to the current folder's name
                // when the message has no folder.
                val folderName: String = item.folder?.displayName ?: currentFolder.displayName
                holder.folderText.setText(folderName)
            }
        }
    }
}
