/*
 * Handles clicks on the mail list header's toolbar. With clickListenerId 0 it reads the current
 * selection from the shared SelectedMessages holder and refuses most actions when nothing is
 * selected. It then runs the action for the clicked view id through the header's toolbar
 * controller or a confirmation dialog, records an analytics event for most actions and leaves
 * selection mode. Any other clickListenerId clears the shared selection, resets the list mode and
 * publishes the selection to the view model.
 */
package listener

import android.view.View
import app.base.AuthDialogClickListener
import app.folder.AppUtils
import dialog.CustomDialogBuilder
import dialog.showOkCancelDialogWithDefaults
import dialog.showResourceConfirmDialogWithDefaults
import app.dialog2.MailActionClickListener
import app.dialog2.RefreshOnDismissListener
import app.dialog2.SpamDialogBuilder
import app.dialog2.ActionResultHandler
import account.AccountManager2
import mail.sync4.MailHelper
import app.mail.util.MailUtils
import app.result.TiaraAnalytics
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.list.view.MailListHeaderView
import app.dialog2.SelectedMessages

class MailListHeaderClickListener(
    private val mailListHeaderView: MailListHeaderView,
    private val clickListenerId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val id = v.id

        when (this.clickListenerId) {
            0 -> {
                val instance = SelectedMessages.holder.value
                val checked_list = instance.copyList()

                // Back, counter, edit and check-all work with no selection; every other id shows a
                // toast and stops here, so checked_list[0] further down always has an element.
                if (checked_list.isEmpty() && id != R.id.message_list_back_icon
                    && id != R.id.message_list_checked_number && id != R.id.edit_btn
                    && id != R.id.toolbar_check_all) {
                    mailListHeaderView.listFragment.showToast(R.string.toolbar_no_check)
                    return
                }

                val toolbarController = mailListHeaderView.toolbarController
                val viewModel = mailListHeaderView.viewModel

                when (id) {
                    R.id.toolbar_archive, R.id.toolbar_archive_black -> {
                        toolbarController.checkArchive(checked_list) {}
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_보관")
                    }

                    R.id.toolbar_cancel_sent -> {
                        toolbarController.cancelSent(checked_list)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_발송취소")
                    }

                    R.id.toolbar_cancel_spam -> {
                        // The dialog needs an account taken from the first selected message;
                        // without a message or account no dialog appears, but the analytics event
                        // is still sent.
                        val firstMessage = checked_list.firstOrNull()
                        if (firstMessage != null) {
                            val account = app.util3.MailUtils.getMessageAccount(firstMessage)
                            if (account != null) {
                                showResourceConfirmDialogWithDefaults(
                                    toolbarController.activity,
                                    R.string.dialog_title_cancel_spam,
                                    R.string.dialog_message_cancel_spam_list,
                                    configure = SpamDialogBuilder(account, toolbarController, 0),
                                    callback = MailActionClickListener(toolbarController, checked_list, 1)
                                )
                            }
                        }
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_스팸취소")
                    }

                    R.id.toolbar_check_all -> {
                        val listView = mailListHeaderView.listFragment.mailListView
                        // Toggles by count: with 12 messages listed and 12 selected it deselects
                        // all, and with 11 selected it selects all.
                        if (listView.viewModel.messageList.size == SelectedMessages.holder.value.selected.size) {
                            listView.selectAll(false)
                        } else {
                            listView.selectAll(true)
                        }
                    }

                    R.id.toolbar_delete -> {
                        val folder = mailListHeaderView.listFragment.folder
                        // Deleting from a DaumReserveFolder passes true as the controller's second
                        // argument; every other folder passes false.
                        if (folder is DaumReserveFolder) {
                            toolbarController.delete(checked_list, true)
                        } else {
                            toolbarController.delete(checked_list, false)
                        }
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_삭제")
                    }

                    R.id.toolbar_delete_sent -> {
                        showResourceConfirmDialogWithDefaults(
                            toolbarController.activity,
                            R.string.dialog_title_fully_delete,
                            R.string.dialog_sent_noti_message_fully_delete,
                            configure = ActionResultHandler(toolbarController, 7),
                            callback = MailActionClickListener(toolbarController, checked_list, 2)
                        )
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_수신확인완전삭제")
                    }

                    R.id.toolbar_move -> {
                        toolbarController.checkMove(checked_list)
                    }

                    R.id.toolbar_move_address -> {
                        val account = mailListHeaderView.account
                        // The selection is filtered by the move action, and the first remaining
                        // message supplies the folder and sender shown in the prompt; if nothing
                        // remains or that message has no folder, no dialog appears.
                        val messages = MailUtils.filterByToolbarAction(R.id.toolbar_move, checked_list)
                        val firstMessage = messages.firstOrNull()
                        if (firstMessage != null) {
                            val folder: SFolder? = app.util3.MailUtils.getMessageFolder(firstMessage)
                            if (folder != null) {
                                val title_message: String
                                // Korean word order puts the folder name first
                                if (AppUtils.isKoreanLocale()) {
                                    title_message = toolbarController.activity.getString(R.string.search_message_action_check_move_address, folder.displayName, firstMessage.addressFrom)
                                } else {
                                    title_message = toolbarController.activity.getString(R.string.search_message_action_check_move_address, firstMessage.addressFrom, folder.displayName)
                                }
                                val title = toolbarController.activity.getString(R.string.dialog_title_guide)
                                showOkCancelDialogWithDefaults(toolbarController.activity, title, title_message, callback = AuthDialogClickListener(account, toolbarController, messages, 4))
                            }
                        }
                    }

                    R.id.toolbar_read -> {
                        toolbarController.markSeen(checked_list, true)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_읽음")
                    }

                    R.id.toolbar_rewrite -> {
                        // Only the first selected message is rewritten, even when several are
                        // checked.
                        val message = checked_list[0]
                        AppUtils.openRewriteMessage(toolbarController.activity, message)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_다시쓰기")
                    }

                    R.id.toolbar_spam, R.id.toolbar_spam_black -> {
                        toolbarController.reportSpam(checked_list)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_스팸")
                    }

                    R.id.toolbar_transmit, R.id.toolbar_transmit_black -> {
                        // List mode is reset before either branch, and again after the when block.
                        viewModel.currentListMode = 0
                        val size = checked_list.size
                        val activity = toolbarController.activity

                        // Eleven or more messages get the limit dialog, whose text is filled with
                        // "10"; ten or fewer go straight to the write activity with their ids.
                        if (size > 10) {
                            val custom_dialog_builder = CustomDialogBuilder(activity)
                            custom_dialog_builder.title = activity.getString(R.string.dialog_title_transmit_limit)
                            custom_dialog_builder.message = MailStringUtils.getTemplateSpanned(toolbarController.context, R.string.dialog_message_transmit_limit_template, "10").toString()
                            custom_dialog_builder.setRightButtonText(R.string.dialog_button_ok)
                            custom_dialog_builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(toolbarController, 0)

                            val custom_dialog = custom_dialog_builder.createDefaultDialog()
                            activity.showDialog(custom_dialog)

                        } else {
                            val uids = ArrayList<Long>(checked_list.size)
                            for (msg in checked_list) {
                                uids.add(msg.id)
                            }
                            // The toolbar change is reported before the write activity opens.
                            toolbarController.notifyToolbarChange(0, false)
                            AppUtils.startWriteActivity(activity, 3, uids.toLongArray(), null, null, null, null)
                        }

                        // The event label differs for a single message versus several.
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), if (checked_list.size > 1) "툴바_목록_다중_전달" else "툴바_목록_전달")
                    }

                    R.id.toolbar_trash, R.id.toolbar_trash_black -> {
                        val trashable_message_list = ArrayList<SMessage>()
                        for (message in checked_list) {
                            val folder = message.folder
                            // Messages with no folder, or whose folder allows the delete action,
                            // are trashed. The rest are silently left out.
                            if (folder == null || folder.checkDeleteAction()) {
                                trashable_message_list.add(message)
                            }
                        }
                        // The filtered messages go to trash as a new ArrayList, even when the
                        // filter removed all of them.
                        toolbarController.trash(ArrayList<SMessage>(trashable_message_list), false)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_휴지통")
                    }

                    R.id.toolbar_unread -> {
                        toolbarController.markSeen(checked_list, false)
                        MailHelper.getTaskManager().sendEvent(mailListHeaderView.listFragment.getActivity(), "툴바_목록_안읽음")
                    }

                    else -> {}
                }
                // Check-all keeps selection mode so choosing can continue; every other id,
                // including unmatched ones, returns to mode 0.
                if (id != R.id.toolbar_check_all) {
                    viewModel.currentListMode = 0
                }
            }
            else -> {
                // Clearing happens before copying, so the list published to the view model is the
                // selection as it stands after clear.
                SelectedMessages.holder.value.clear()
                mailListHeaderView.viewModel.currentListMode = 0
                val checked_list: MutableList<SMessage> = SelectedMessages.holder.value.copyList()
                mailListHeaderView.viewModel.publishMessageList(ArrayList(checked_list))
            }
        }
    }
}
