/*
 * Runs toolbar actions from a search or mail list screen on selected messages: archive, move, mark
 * read or unread, report spam, delete, trash, cancel a sent mail and cancel a reserved send. The
 * archive, move, read, spam and trash checks first filter the selection with
 * MailUtils.filterByToolbarAction. When some messages fail that filter, a guide dialog is shown
 * and its listener gets only the filtered list; otherwise the action runs at once. Actions build
 * Rx Single chains from MessageCommands, attach success and error handlers and subscribe with a
 * log tag. After success, notifyToolbarChange signals the held view model and clearSelection
 * empties the shared SelectedMessages holder.
 */
package app.dialog2

import app.notify2.MailNotifier
import androidx.lifecycle.ViewModel
import app.base.AuthDialogClickListener
import app.base.BaseAppCompatActivity
import app.command.MessageCommands
import app.dao.ReminderDao
import app.folder.RxHelper
import app.mail.sync2.SyncEvent
import app.mail.util2.MailUtils
import app.move.MoveResult
import app.search.ui.ServiceLocator
import app.ui.MailStringUtils
import dialog.CustomDialogBuilder
import dialog.showResourceConfirmDialogWithDefaults
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.MailListViewModel
import search.SearchViewModel

/**
 * viewModel is only acted on when it is a SearchViewModel or MailListViewModel. folder supplies
 * the id used by move and the thread-view flag passed to every MessageCommands call here.
 */
class ListActionHelper(
    val activity: BaseAppCompatActivity,
    val viewModel: ViewModel,
    val folder: SFolder
) {
    /**
     * Application context, used for string lookups and MessageCommands; dialogs and snackbars use
     * activity instead.
     */
    val context = activity.applicationContext

    /**
     * Cancels a reserved (scheduled) send: the confirm dialog's positive answer. Only Daum accounts
     * with a mailId send the cancel request; the result refreshes the toolbar (ActionResultHandler 1).
     */
    fun cancelReserveMail(account: net.daum.android.mail.legacy.model.Account, message: SMessage) {
        val mailId = message.mailId
        // A missing mailId or a non-Daum account takes the false-argument path.
        val single = if (mailId == null) {
            io.reactivex.Single.just(false)
        } else if (!account.isDaum) {
            io.reactivex.Single.just(false)
        } else {
            // The reservation request passes a failed call on (TYPE_MAIL_REQUEST), so the handler
            // below sees the server's reason.
            io.reactivex.Single.create(app.account.command.AccountQueryCommand(account, mailId,
                app.account.command.AccountQueryCommand.TYPE_MAIL_REQUEST)).compose(RxHelper.applyScheudlerSingle())
        }

        // CancelReservationErrorHandler and then ActionResultHandler are attached to the single
        // bound to activity before it is subscribed.
        val errorHandled = (single.compose(RxHelper.fromContext(activity))).doOnError(Function1Consumer(0, CancelReservationErrorHandler(this)))
        val obs = errorHandled.doOnSuccess(Function1Consumer(1, ActionResultHandler(this, 1)))
        util.MailUtils.subscribeSingleWithLog(obs, "actionCancelReserve")
    }

    /**
     * Example: with 5 messages of which 3 allow archiving, the sizes differ, so a guide dialog
     * appears and its cancelClickListener holds the 3 messages and function. With all 5 allowed,
     * archive2 runs on the full list.
     */
    fun checkArchive(list: ArrayList<SMessage>, function: () -> Unit) {
        val archiveActionList = MailUtils.filterByToolbarAction(R.id.toolbar_archive, list)
        if (archiveActionList.size != list.size) {
            CustomDialogBuilder(activity).apply {
                setTitle(R.string.dialog_title_guide)
                setMessage(R.string.search_message_action_check_archive)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener = AuthDialogClickListener(this@ListActionHelper, archiveActionList, function, 3)
            }.createDefaultDialog().run {
                activity.showDialog(this)
            }
        } else {
            archive2(list, function)
        }
    }

    /**
     * No filtering here: the confirm dialog is configured by ActionResultHandler kind 2, and its
     * click listener receives the whole checked list.
     */
    fun cancelSent(checkedList: ArrayList<SMessage>) {
        showResourceConfirmDialogWithDefaults(
            activity = activity,
            titleRes = R.string.message_list_cancel_sent,
            messageRes = R.string.dialog_message_cancel_sent_message_title,
            configure = ActionResultHandler(this, 2),
            callback = MailActionClickListener(this, checkedList, 0)
        )
    }

    /**
     * This uses the same size check as checkArchive. When every message allows moving,
     * moveActionList holds the same messages and goes straight to move.
     */
    fun checkMove(checkedList: ArrayList<SMessage>) {
        val moveActionList = MailUtils.filterByToolbarAction(R.id.toolbar_move, checkedList)
        if (checkedList.size != moveActionList.size) {
            CustomDialogBuilder(activity).apply {
                setTitle(R.string.dialog_title_guide)
                setMessage(R.string.search_message_action_check_move)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener = SpamActionClickListener(this@ListActionHelper, moveActionList, 0)
            }.createDefaultDialog().run {
                activity.showDialog(this)
            }
        } else {
            move(moveActionList)
        }
    }

    /**
     * read picks both the toolbar id to filter by and the guide text. When all messages pass,
     * markSeen gets the original checkedList.
     */
    fun checkRead(checkedList: ArrayList<SMessage>, read: Boolean) {
        val targetId = if (read) R.id.toolbar_read else R.id.toolbar_unread
        val readActionList = MailUtils.filterByToolbarAction(targetId, checkedList)
        if (readActionList.size != checkedList.size) {
            CustomDialogBuilder(activity).apply {
                setTitle(R.string.dialog_title_guide)
                setMessage(if (read) R.string.search_message_action_check_read else R.string.search_message_action_check_unread)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener =
                    ActionListClickListener(this@ListActionHelper, readActionList, read, 0)
            }.createDefaultDialog().run {
                activity.showDialog(this)
            }
        } else {
            markSeen(checkedList, read)
        }
    }

    /**
     * Only when every message allows the spam action does the selection go straight to reportSpam;
     * otherwise the guide dialog's listener gets the filtered list.
     */
    fun checkSpam(checkedList: ArrayList<SMessage>) {
        val spamActionList = MailUtils.filterByToolbarAction(R.id.toolbar_spam, checkedList)
        if (checkedList.size != spamActionList.size) {
            CustomDialogBuilder(activity).apply {
                setTitle(R.string.dialog_title_guide)
                setMessage(R.string.search_message_action_check_spam)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener = SpamActionClickListener(this@ListActionHelper, spamActionList, 1)
            }.createDefaultDialog().run {
                activity.showDialog(this)
            }
        } else {
            reportSpam(spamActionList)
        }
    }

    /**
     * One important message is enough to require confirmation first. Without any, delete runs with
     * todelete true, which can still raise the reminder confirm and then the trash guide dialog
     * before trash runs.
     */
    fun checkDelete(checkedList: ArrayList<SMessage>) {
        val hasImportantMail = checkedList.any { it.isImportant }
        if (hasImportantMail) {
            showResourceConfirmDialogWithDefaults(
                activity = activity,
                titleRes = R.string.dialog_title_delete_important,
                messageRes = R.string.dialog_message_delete_important,
                configure = ActionResultHandler(this, 10),
                callback = ActionListClickListener(this, checkedList, true, 3)
            )
        } else {
            delete(checkedList, true)
        }
    }

    /**
     * doFinally runs function after either success or error, so the caller's callback fires even
     * when loading related messages fails.
     */
    fun archive2(list: List<SMessage>, function: () -> Unit) {
        val chain =
            MessageCommands.loadRelatedMessages(context, list, folder.isThreadView)
                .let { it.doOnError(ActionResultHandler(this, 11)) }
                .let { it.doOnSuccess(ActionResultHandler(this, 12)) }
                .let { it.doFinally(function) }

        MailUtils.subscribeSingleWithLog(chain, "search|archive")
    }

    /**
     * The shared selection is cleared first, then an empty list is pushed to the view model's
     * subject so its subscribers see nothing selected. Other view model types only get the holder
     * cleared.
     */
    fun clearSelection() {
        with(SelectedMessages.holder.value) {
            clear()
        }
        when (viewModel) {
            is SearchViewModel -> {
                viewModel.listSubject.onNext(ArrayList())
            }

            is MailListViewModel -> {
                with(ArrayList<SMessage>()) {
                    viewModel.pendingMessageList.onNext(this)
                }
            }
        }
    }

    /**
     * Uses its activity parameter rather than the property for the dialog and listener. The
     * reservation wording appears only when fromTrash is true and at least one message is waiting
     * to be sent.
     */
    fun confirmFullDelete(
        activity: BaseAppCompatActivity,
        fromTrash: Boolean,
        list: ArrayList<SMessage>
    ) {
        val messageRes = if (fromTrash && list.any { it.isReserveMailWait }) {
            R.string.dialog_message_fully_delete_reservation
        } else {
            R.string.dialog_message_fully_delete
        }

        showResourceConfirmDialogWithDefaults(
            activity = activity,
            titleRes = R.string.dialog_title_fully_delete,
            messageRes = messageRes,
            configure = ActionResultHandler(this, 13),
            callback = AccountDeleteClickListener(fromTrash, activity, list, this)
        )
    }

    /**
     * Example: with folder id 0 and messages in folders 5, 5 and 7, folderIds becomes [5, 5, 7],
     * while a nonzero folder id gives a single-entry list. The account comes from the first
     * message only.
     */
    fun move(list: List<SMessage>) {
        if (list.isEmpty()) {
            val warning = context.getString(R.string.search_nodata_mail)
            showWarning(warning)
        } else {
            val folderIds = ArrayList<Long>()
            if (folder.id != 0L) {
                folderIds.add(folder.id)
            } else {
                for (message in list) {
                    folderIds.add(message.folderId)
                }
            }

            MailUtils.showMoveFolderDialog(list[0].accountId, activity, folderIds,
                DialogBuilderCallback(this, 1), MoveToFolderListener(this, list))
        }
    }

    /**
     * A SearchViewModel only has loading set to true; count and deleted are ignored. A
     * MailListViewModel gets a DELETED or UPDATED sync event whose payload, written onto the event
     * value itself, is count. The selection is cleared in every case, including other view model
     * types.
     */
    fun notifyToolbarChange(count: Int, deleted: Boolean) {
        when (val vm = viewModel) {
            is SearchViewModel -> {
                vm.loadingSubject.onNext(true)
            }

            is MailListViewModel -> {
                val event = if (deleted) {
                    SyncEvent.TOOLBAR_LIST_DELETED
                } else {
                    SyncEvent.TOOLBAR_LIST_UPDATED
                }
                event.payload = count
                vm.syncRequests.onNext(event)
            }
        }

        clearSelection()
    }

    /**
     * Error and success handlers are attached before fromContext binds the chain to the activity,
     * and only then is it subscribed. The toast count is result.size from the command, not
     * list.size, and notifyToolbarChange always gets 0 with deleted false.
     */
    fun markSeen(
        list: List<SMessage>,
        read: Boolean
    ) {
        MessageCommands.loadMessages(context, list, read, folder.isThreadView)
            .let { it.doOnError(ActionResultHandler(this, 19)) }
            .let {
                it.doOnSuccess({ result: List<SMessage?> ->
                    notifyToolbarChange(0, false)
                    showMessage(
                        MailStringUtils.getTemplateSpanned(
                            context,
                            if (read) R.string.toast_read_template else R.string.toast_unread_template,
                            result.size.toString()
                        ).toString()
                    )
                })
            }
            .compose(RxHelper.fromContext(activity))
            .run {
                MailUtils.subscribeSingleWithLog(this, "search-seen")
            }
    }

    /**
     * If any message has a reminder in ReminderDao, the user must confirm first, and listener kind
     * 1 receives todelete. Otherwise checkTrash filters and trashes.
     */
    fun delete(list: List<SMessage>, todelete: Boolean) {
        if (anyMatches(list)) {
            showResourceConfirmDialogWithDefaults(
                activity = activity,
                titleRes = R.string.dialog_title_delete_reminder,
                messageRes = R.string.dialog_message_delete_reminder,
                configure = ActionResultHandler(this, 20),
                callback = ActionListClickListener(this, list, todelete, 1)
            )
        } else {
            checkTrash(list, todelete)
        }
    }

    /**
     * showMessage and showWarning differ only in the notifier type, confirm versus warn.
     */
    fun showMessage(message: String) {
        ActionDispatchHolder.dispatcher.snackbar(activity, message, null, MailNotifier.TYPE_CONFIRM, -1, null)
    }

    fun showWarning(warning: String) {
        ActionDispatchHolder.dispatcher.snackbar(activity, warning, null, MailNotifier.TYPE_WARN, -1, null)
    }

    /**
     * Empty input gives the no-data warning. Otherwise the account is looked up from the first
     * message; if none is found, nothing is shown and no spam report starts.
     */
    fun reportSpam(list: List<SMessage>) {
        if (list.isEmpty()) {
            val warning = context.getString(R.string.search_nodata_mail)
            showWarning(warning)
        } else {
            app.util3.MailUtils.getMessageAccount(list.firstOrNull() ?: return)?.also {
                showResourceConfirmDialogWithDefaults(
                    activity = activity,
                    titleRes = R.string.dialog_title_spam,
                    messageRes = R.string.dialog_message_spam,
                    configure = SpamDialogBuilder(it, this, 1),
                    callback = SpamActionClickListener(this, list, 2)
                )
            }
        }
    }

    /**
     * The move result drives the UI: notifyToolbarChange runs with deleted true and the moved
     * count, then either the move-result display or a plain snackbar follows. The error handler is
     * attached after the success handler.
     */
    fun trash(
        list: List<SMessage>,
        todelete: Boolean
    ) {
        MessageCommands.moveMessagesAsync(
            context,
            list,
            folder.isThreadView,
            todelete
        ).let {
            // Counts come from movedList, not from the input list. When todelete is true, the text
            // goes through the move-result snackbar with its undo (MoveDeleteCallback kind 1)
            // instead of a direct snackbar.
            it.doOnSuccess({ moveResult: MoveResult ->
                notifyToolbarChange(moveResult.movedList.size, true)

                val msg =
                    MailStringUtils.getTemplateSpanned(
                        context,
                        R.string.toast_delete_complete,
                        moveResult.movedList.size.toString()).toString()
                if (todelete) {
                    ServiceLocator.showMoveResult(
                        activity, moveResult, MoveDeleteCallback(this, msg, 1)
                    )
                } else {
                    showMessage(msg)
                }
            })
        }.let {
            it.doOnError(ActionResultHandler(this, 23))
        }.run {
            MailUtils.subscribeSingleWithLog(this, "trash|search")
        }
    }

    /**
     * This is the last filter before trash. todelete is passed on unchanged in both branches, and
     * when all messages are eligible the filtered list is moved directly.
     */
    fun checkTrash(list: List<SMessage>, todelete: Boolean) {
        val trashActionList = MailUtils.filterByToolbarAction(R.id.toolbar_trash, list)
        if (trashActionList.size != list.size) {
            CustomDialogBuilder(activity).apply {
                setTitle(R.string.dialog_title_guide)
                setRightButtonText(R.string.dialog_button_ok)
                setMessage(R.string.search_message_action_check_delete)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener =
                    ActionListClickListener(this@ListActionHelper, trashActionList,
                        todelete, 2)
            }.createDefaultDialog().run {
                activity.showDialog(this)
            }
        } else {
            trash(trashActionList, todelete)
        }
    }

    companion object {
        /**
         * Returns true when at least one message is in ReminderDao. An empty list gives false, so
         * delete goes straight to checkTrash.
         */
        fun anyMatches(list: List<SMessage>): Boolean {
            return list.any { ReminderDao.INSTANCE.contains2(it) }
        }
    }
}
