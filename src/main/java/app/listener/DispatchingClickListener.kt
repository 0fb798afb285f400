package app.listener

import app.notify2.MailNotifier
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.base.ActivityActionCallback
import app.base.BaseActivity
import app.dao.ReminderDao
import app.dialog2.SelectedMessages
import app.folder.AppUtils
import app.folder.RxHelper
import app.list.SelectDialogAdapter
import app.mail.util.MailUtils
import app.notify.MessageKey
import app.notify.TraceHolder
import app.reminder.ReminderTimeDialog
import java.util.Calendar
import mail.widget.ActionDispatchHolder
import dialog.CustomDialogBuilder
import net.daum.android.mail.common.view.AbstractSelectableBox
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity
import net.daum.android.mail.list.view.MailListView
import net.daum.android.mail.search.view.SearchOptionView
import net.daum.android.mail.search.view.SearchToolBarView
import addressbook.selection.SelectedAddressHeader
import app.address.LocalAddressStore
import app.view.animation.getThemeDrawableId
import net.daum.android.mail.R

/**
 * Click listener that acts on its target by kind. Kind 14: a click on a quota row toggles the
 * row's check box (target), posted to the row as the older quota screen did. Kind 15: the
 * screen's back button runs the activity's own back handling. Kind 17: the list screen's write
 * button opens a new mail (write mode 0, nothing prefilled). Kind 5: the address screen's expand
 * button (target: its SelectedAddressHeader) opens the list of selected addresses or closes it
 * again (closed too when nothing is selected). Kind 9: a selectable box (target) opens the list of
 * its items with the current one checked; a pick goes to the box's onSelection. Kind 12: the
 * account settings footer row asks to delete (sign out of) the account; on yes the account is
 * deleted and the screen closes reporting the change. Kind 27: the search detail button opens the
 * option panel or closes it again. Kind 28: the search toolbar runs the tapped action on the
 * checked results. Kind 20: the list's sync-error snackbar retries the sync as a pull to refresh
 * does. Kind 22: the reminder dialog's confirm stores the reminder for the picked time and sets its
 * alarm (a past time is refused), as the older reminder dialog did.
 */
class DispatchingClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            14 -> {
                val box = target as AppCompatCheckBox
                v.post { box.toggle() }
            }
            15 -> (target as BaseActivity).handleOnBackPress()
            17 -> AppUtils.startWriteActivity(target as BaseActivity, 0, null, null, null, null, null)
            9 -> {
                val box = target as AbstractSelectableBox<*>
                val items = box.getItems()
                val builder = CustomDialogBuilder(box.getContext())
                builder.title = box.titleText
                builder.setList(SelectDialogAdapter(box.getContext() as BaseActivity, items, box.selectedItem)) { dialog, which ->
                    dialog.dismiss()
                    box.onSelection(items[which].value)
                }
                box.dialog = builder.createListDialog().apply { show() }
            }
            12 -> {
                val activity = target as AccountSettingActivity
                val account = activity.account ?: return
                // A second dialog is not opened while one is showing.
                if (activity.currentDialog?.isShowing == true) return
                val builder = CustomDialogBuilder(activity)
                builder.setTitle(R.string.setting_dialog_delete_account)
                builder.setColoredMessage(account.displayName, activity.getString(R.string.setting_dialog_delete_message))
                builder.setLeftButtonText(R.string.cancel)
                builder.setRightButtonText(R.string.dialog_button_ok)
                builder.cancelClickListener = DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // deleteAccount shows its own progress and refreshes the shortcuts; the
                        // widgets are updated after the screen finishes.
                        RxHelper.subscribeCompletable(MailUtils.getAccountManager().deleteAccount(activity, account), {
                            activity.accountChanged = true
                            activity.finish()
                            AppUtils.updateWidgetAndBadge(account)
                        }, { ActivityActionCallback(activity, 2).invoke(it) })
                    }
                }
                activity.currentDialog = builder.createDefaultDialog().apply { show() }
            }
            27 -> {
                val optionView = target as SearchOptionView
                if (optionView.optionLayout.visibility == View.GONE) {
                    optionView.optionLayout.visibility = View.VISIBLE
                    optionView.detailButton.setTextColor(0xFF3E82E8.toInt())
                    optionView.detailButton.contentDescription = optionView.activity.getString(R.string.accessibility_search_collapse_detail_layout)
                    // With the panel open the recent keywords are hidden.
                    optionView.activity.historyView.refreshSuggestions()
                } else {
                    optionView.collapse()
                }
            }
            28 -> {
                val toolbarView = target as SearchToolBarView
                val presenter = toolbarView.presenter
                val checked = SelectedMessages.holder.value.copyList()
                when (v.id) {
                    R.id.toolbar_check_all -> {
                        val listView = toolbarView.activity.listView
                        // Repeated taps toggle between all and none.
                        listView.selectAll(listView.items.size != checked.size)
                    }
                    R.id.toolbar_trash -> presenter.checkDelete(checked)
                    R.id.toolbar_archive -> presenter.checkArchive(checked) {}
                    R.id.toolbar_read -> presenter.checkRead(checked, true)
                    R.id.toolbar_unread -> presenter.checkRead(checked, false)
                    R.id.toolbar_move -> presenter.checkMove(checked)
                    R.id.toolbar_spam -> presenter.checkSpam(checked)
                }
            }
            20 -> (target as MailListView).onRefresh()
            22 -> {
                val dialog = target as ReminderTimeDialog
                val context = dialog.context
                val message = dialog.message
                val selectedDate = dialog.selectedDate
                selectedDate.set(Calendar.AM_PM, dialog.time.amPm)
                selectedDate.set(Calendar.HOUR, dialog.time.hour)
                selectedDate.set(Calendar.MINUTE, dialog.time.minute)
                selectedDate.set(Calendar.SECOND, 0)
                selectedDate.set(Calendar.MILLISECOND, 0)
                // No alarm can be set for a past time; the dialog stays open.
                if (System.currentTimeMillis() > selectedDate.timeInMillis) {
                    ActionDispatchHolder.dispatcher.snackbar(null, context.getString(R.string.status_reminder_time_is_past), null, MailNotifier.TYPE_CONFIRM, null)
                    return
                }
                val reminder = MessageKey(-1L, message.accountId, message.folderId, message.id, selectedDate.timeInMillis,
                    message.subject, false, message.getPreviewText(), message.mailId)
                // Only the row read back after storing gets an alarm; setReminder then tells the
                // dialog's callback. Otherwise the callback hears of it here.
                val stored = if (ReminderDao.INSTANCE.insert(context, reminder) != -2L) ReminderDao.INSTANCE.find(message) else null
                if (stored != null) {
                    TraceHolder.tracer.setReminder(context, stored, dialog.parentFragment)
                } else {
                    dialog.parentFragment?.invoke(true)
                }
                dialog.dismiss()
            }
            5 -> {
                val header = target as SelectedAddressHeader
                val activity = header.activity
                val binding = activity.binding
                if (LocalAddressStore.instance.items.isEmpty() || binding.listWrap.visibility == View.VISIBLE) {
                    header.expanded = false
                    activity.collapseSelectedList()
                } else {
                    header.expanded = true
                    binding.expandButton.setBackgroundResource(getThemeDrawableId(activity, R.drawable.btn_contacts_up))
                    binding.expandButton.contentDescription = activity.getString(R.string.accessibility_address_collapse_selected_list)
                    binding.listWrap.visibility = View.VISIBLE
                }
            }
        }
    }
}
