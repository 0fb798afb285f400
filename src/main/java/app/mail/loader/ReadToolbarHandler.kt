/*
 * Turns a toolbar item id from the mail read screen into one action on the message held by the
 * ReadViewModel, checking the id against each toolbar resource in turn. Confirmation and choice
 * dialogs are built with CustomDialogBuilder and handed to the ReadPagerFragment found from the
 * fragment, which shows them; the companion helpers later end that dialog state through
 * finishWithResult. Actions that return a Disposable go through runWithMessage, which clears the
 * shared CompositeDisposable before adding the new one. The host activity is looked up again on
 * every call rather than cached, so each action uses the fragment's current attachment state.
 */
package app.mail.loader

import app.notify2.MailNotifier
import mail.sync4.MailHelper
import app.folder.AppUtils
import app.view.animation.ensureActivity
import app.folder.RxHelper
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.base.BaseActivity
import app.move.MoveResult
import app.ui.Logger
import app.ui.MailStringUtils
import mail.widget.ActionDispatchHolder
import app.dao.MailDao
import dialog.CustomDialogBuilder
import dialog.showResourceConfirmDialog
import dialog.showResourceConfirmDialogWithDefaults
import app.list.SingleChoiceAdapter
import mail.read.ReadFragment
import mail.read.ReadViewModel
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import read.pager.ReadPagerFragment
import app.paging.ActionLambda
import unnamed.CommonUtils
import app.dialog3.ReminderWarningClickListener
import app.search.ui.ServiceLocator
import app.result.TiaraAnalytics
import app.text.StringConcat
import app.mail.util2.MailUtils
import app.util2.ViewUtils
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import app.read2.EventType
import app.read2.ReadEvent
import app.update.EnvManager

// Handles the toolbar actions of the mail read screen.
class ReadToolbarHandler(
    @JvmField val fragment: ReadFragment,
    @JvmField val viewModel: ReadViewModel
) {
    /**
     * Holds subscriptions started through runWithMessage. It is cleared before each new action is
     * added, and clear() disposes the earlier subscriptions while leaving the container usable.
     */
    @JvmField
    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Resolved once, when the handler is built, so the fragment must already be able to find its
     * listener at that point. Every dialog shown by this class and every finishWithResult call
     * goes through this one instance.
     */
    @JvmField
    val dialogManager: ReadPagerFragment = fragment.findReadListener()

    /**
     * Uses the fragment's own activity first and falls back to the activity of the fragment
     * returned by findReadListener when the fragment has none. Returns null when neither is
     * present or when the activity found is not a BaseActivity, so callers must handle null.
     */
    fun getHost(): BaseActivity? {
        var activity: FragmentActivity? = fragment.activity
        if (activity == null) {
            activity = fragment.findReadListener().activity
        }
        return if (activity is BaseActivity) activity else null
    }

    /**
     * Returns an empty string instead of null when there is no host, so text can be read while
     * detached without a null check.
     */
    fun getStringOrEmpty(id: Int): String {
        val context: Context? = this.getHost()
        val string: String?
        if (context != null) {
            string = context.getString(id)
        } else {
            string = null
        }
        return string ?: ""
    }

    /**
     * An id that is null or matches no branch falls through every check and does nothing. Each
     * branch ends with a return, so a single click runs at most one action.
     */
    fun onToolbarItemClick(id: Int?) {
        val tmp = id
        if (tmp != null && tmp == R.id.toolbar_delete) {
            val viewModel: ReadViewModel = this.viewModel
            // The message is picked in priority order: a mail waiting for reserved sending first,
            // then the read-receipt screen (message type 2), then the default text.
            val alertMsg = if (viewModel.message.isReserveMailWait) R.string.dialog_message_fully_delete_reservation
                else if (viewModel.parentInfo.getMessageType() == 2) R.string.dialog_sent_noti_message_fully_delete
                else R.string.dialog_message_fully_delete

            // The dialog is not shown here; it is stored on dialogManager, which shows it, so the
            // pager fragment owns the dialog's lifetime.
            val builder: CustomDialogBuilder = CustomDialogBuilder(this.getHost())
            builder.setTitle(R.string.dialog_title_fully_delete)
            builder.setMessage(alertMsg)
            builder.setRightButtonText(R.string.dialog_button_ok)
            builder.setLeftButtonText(R.string.cancel)
            builder.cancelClickListener = ToolbarDialogClickListener(this, 0)
            val dialog: AlertDialog = builder.createDefaultDialog()
            this.dialogManager.dialog = dialog
            this.dialogManager.showDialog()
            return
        }
        if (tmp != null && tmp == R.id.toolbar_archive) {
            runWithMessage(MessageActionHandler(this, 0))
            return
        }
        // Both trash item ids share the same delete path.
        if ((tmp != null && (tmp == R.id.toolbar_trash_black)) || (tmp != null) && (tmp == R.id.toolbar_trash)) {
            // Wrapping the delete in an ActionLambda lets the same code run either at once or
            // later, as the confirm callback below.
            val deleteAction = ActionLambda(this, 21)
            // important mails ask for confirmation before they are deleted
            if (this.viewModel.message.isImportant) {
                // For important mail, deletion happens only from the callback after the user
                // confirms. The return that follows keeps it from also running immediately.
                showResourceConfirmDialogWithDefaults(
                        this.getHost(),
                        R.string.dialog_title_delete_important,
                        R.string.dialog_message_delete_important,
                        onShow = { MessageDialogHandler(this, 8)(it) },
                        callback = ReminderWarningClickListener(1) { deleteAction() })
                return
            }
            deleteAction.invoke()
            return
        }
        if (tmp != null && tmp == R.id.toolbar_unread) {
            runWithMessage(MessageActionHandler(this, 7))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_read) {
            runWithMessage(MessageActionHandler(this, 3))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_move) {
            val viewModel: ReadViewModel = this.viewModel
            val accountId: Long = viewModel.account.id
            val folderIds: List<Long> = listOf(viewModel.message.folderId)
            // The picker is given the account id and the message's current folder id as a
            // one-element list, along with two handler objects for its results.
            MailUtils.showMoveFolderDialog(accountId, this.getHost(), folderIds, ReadMessageInfoTask(this, 0), FolderPickerCallback(this, 1))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_move_address) {
            val callback = MessageDialogHandler(this, 5)
            this.fragment.ensureActivity(callback)
            return
        }
        if (tmp != null && tmp == R.id.toolbar_spam) {
            // The spam confirmation receives handler variants 6 and 7 as its two lambdas and
            // ToolbarDialogClickListener variant 2 as its click listener. The cancel-spam branch
            // below has the same shape with variants 1, 2 and 3.
            showResourceConfirmDialog(
                    this.getHost(),
                    R.string.dialog_title_spam,
                    R.string.dialog_message_spam,
                    { MessageDialogHandler(this, 6)(it) },
                    { MessageDialogHandler(this, 7)(it) },
                    ToolbarDialogClickListener(this, 2))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_cancel_spam) {
            showResourceConfirmDialog(
                    this.getHost(),
                    R.string.dialog_title_cancel_spam,
                    R.string.dialog_message_cancel_spam_list,
                    { MessageDialogHandler(this, 1)(it) },
                    { MessageDialogHandler(this, 2)(it) },
                    ToolbarDialogClickListener(this, 3))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_cancel_sent) {
            // Throws when the account's isIncomingCinnamon flag is false, and the exception is not
            // caught here. The toolbar must therefore offer this item only for such accounts.
            if (!this.viewModel.account.isIncomingCinnamon) {
                throw UnsupportedOperationException("only support this cinnamon account")
            }
            runWithMessage(MessageActionHandler(this, 1))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_reply) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\uc804\uccb4\ud68c\uc2e0")
            // An analytics event is sent before the write screen opens. The integer argument is
            // the only difference between the write launches: 2 here, 3 for both transmit ids and
            // 4 for reply_all. Each launch passes the current message id as a one-element array.
            AppUtils.startWriteActivity(this.getHost(), 2, longArrayOf(this.viewModel.message.id), null, null, null, null)
            return
        }
        if ((tmp != null && (tmp == R.id.toolbar_transmit)) || (tmp != null) && (tmp == R.id.toolbar_transmit_black)) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\uc804\uccb4\ud68c\uc2e0")
            val host = this.getHost()
            val messageIds = longArrayOf(this.viewModel.message.id)
            AppUtils.startWriteActivity(host, 3, messageIds, null, null, null, null)
            return
        }
        if (tmp != null && tmp == R.id.toolbar_reply_all) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\ud68c\uc2e0")
            AppUtils.startWriteActivity(this.getHost(), 4, longArrayOf(this.viewModel.message.id), null, null, null, null)
            return
        }
        if (tmp != null && tmp == R.id.toolbar_rewrite) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\ub2e4\uc2dc\uc4f0\uae30")
            AppUtils.openRewriteMessage(this.getHost(), this.viewModel.message)
            return
        }
        if (tmp != null && tmp == R.id.toolbar_reload) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\uc0c8\ub85c\uace0\uce68")
            this.fragment.loadMail(true)
            return
        }
        // Removes the ALLOW_IMAGE row keyed by this message's account id and the first address in
        // its sender field, then clears the in-memory permission.
        if (tmp != null && tmp == R.id.toolbar_disallow_image) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\uc774\ubbf8\uc9c0\ud5c8\uc6a9_\ucde8\uc18c")
            // The arguments follow the order of the placeholders in the where clause: account id
            // first, then address.
            val selectionArgs = arrayOfNulls<String>(2)
            val viewModel: ReadViewModel = this.viewModel
            val application: MailApplication = app.mail.util.MailUtils.getApplicationInstance()
            val message = viewModel.message
            val dbHelper = MailDao.instance
            val accountId: Long = message.accountId
            val address = MailStringUtils.getFirstAddress(message.from)
            val database: SQLiteDatabase = dbHelper.getWritableDatabase(application)
            selectionArgs[0] = accountId.toString()
            selectionArgs[1] = address
            dbHelper.delete(database, "ALLOW_IMAGE", "account_id=? and address=?", selectionArgs)
            // Both the stored row and the temporaryAllowed flag are cleared before the events go
            // out, so neither the saved permission nor the temporary one remains when the events
            // are handled.
            viewModel.threadHelper.temporaryAllowed = false
            val eventSubject = viewModel.eventSubject
            // The configuration-change event is emitted before the refresh that is tied to
            // disallowing images.
            eventSubject.onNext(ReadEvent(EventType.EVENT_CONFIGURATION_CHANGED))
            eventSubject.onNext(ReadEvent(EventType.EVENT_WEBVIEW_REFRESH_CAUSED_BY_DISALLOW_IMAGE))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_print) {
            val contentView = this.fragment.contentView!!
            val helper = contentView.helper
            // Printing is refused until the web view reports that its content has loaded. In that
            // case the user gets a confirm-type notice and no analytics event is sent.
            if (!helper.webView.state.isLoaded()) {
                ActionDispatchHolder.dispatcher.showWithContext(this.getHost(), this.getStringOrEmpty(R.string.read_print_wait_loading_done), MailNotifier.TYPE_CONFIRM)
                return
            }
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\uc778\uc1c4")
            val context: Context? = this.getHost()
            val message = this.viewModel.message

            val service: Any?
            if (context != null) {
                // "print" is the value of Context.PRINT_SERVICE. With no host, or with a service
                // that is not a PrintManager, the branch ends quietly without printing.
                service = context.getSystemService("print")
            } else {
                service = null
            }
            var printManager: PrintManager? = null
            if (service is PrintManager) {
                printManager = service
            }
            if (printManager != null) {
                val displaySubject: String? = message.getDisplaySubject()
                var printAdapter: PrintDocumentAdapter? = null
                val webView: WebView? = helper.webView
                if (webView != null) {
                    // The display subject becomes the document name of the print adapter that the
                    // WebView creates.
                    printAdapter = webView.createPrintDocumentAdapter(displaySubject)
                }
                if (printAdapter != null) {
                    // The job name is built by ViewUtils.concat3 from the app name, an underscore
                    // and the subject, with an empty subject when getDisplaySubject returns null.
                    val jobName: String = ViewUtils.concat3(context!!.getString(R.string.app_name), "_", message.getDisplaySubject() ?: "")

                    val builder: PrintAttributes.Builder = PrintAttributes.Builder()
                    // The media size is fixed to A4 whatever the device locale.
                    builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)

                    // The resolution id joins a fixed prefix with the message id, so each message
                    // gets its own id. The resolution is fixed at 240 dpi horizontally and
                    // vertically.
                    val attrId: String = StringConcat.concatStrLong("daum_mail_print_", message.id)
                    builder.setResolution(PrintAttributes.Resolution(attrId, "Daum Mail Resolution", 240, 240))

                    printManager.print(jobName, printAdapter, builder.build())
                }
            }
            return
        }
        if (tmp != null && tmp == R.id.toolbar_view_in_light_mode) {
            val callback = MessageDialogHandler(this, 10)
            this.fragment.ensureActivity(callback)
            return
        }
        if (tmp != null && tmp == R.id.toolbar_save_raw) {
            runWithMessage(MessageActionHandler(this, 4))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_debug_raw_data) {
            // Loads the raw data in a Single on the mail pool (the loading dialog shows when it
            // starts); a failure falls back to the error's text in place of the data, and the
            // dialog handler runs on the main thread. Errors past that are logged. This
            // subscription is not added to disposables.
            val task = ReadMessageInfoTask(this, 1)
            // The task object is the emitter source of the Single, so nothing loads until the
            // subscribe call below.
            val source = Single.create(task)
            val rawDataHandler = MessageDialogHandler(this, 3)
            val onMessage = Function1Consumer(11, rawDataHandler)
            val transformed = source.doOnSubscribe(onMessage)
            // onErrorReturn turns any loading error into its toString text, so the success handler
            // receives either the raw data or that text. Only errors raised after this point reach
            // the logging handler.
            val scheduled = transformed.onErrorReturn { it.toString() }.compose(RxHelper.applyScheudlerSingle<Any>())
            val showDialog = MessageDialogHandler(this, 4)
            val onSuccess = Function1Consumer(12, showDialog)
            // The error is cast to Throwable before it is logged.
            val errorHandler: (Any?) -> Unit = { e -> app.ui.Logger2.error("ReadToolbarHandler", "raw data", e as Throwable) }
            scheduled.subscribe(onSuccess, Function1Consumer(13, errorHandler))
            return
        }
        if (tmp != null && tmp == R.id.toolbar_resize_content) {
            MailHelper.getTaskManager().sendEvent(this.getHost(), "\ud234\ubc14_\uc77d\uae30_\ud06c\uae30\uc870\uc808")
            val options: Array<String> = this.fragment.resources.getStringArray(R.array.setting_read_size)
            val host: BaseActivity = this.getHost()!!
            val adapter: SingleChoiceAdapter = SingleChoiceAdapter(host, options)
            // The current read size from EnvManager is used as the preselected index into the
            // setting_read_size array. It must therefore lie within that array's bounds for the
            // highlight to match an option.
            adapter.selectedPosition = EnvManager.getInstance().readSize
            val builder: CustomDialogBuilder = CustomDialogBuilder(this.getHost())
            builder.title = this.getStringOrEmpty(R.string.setting_view_readSize)
            // A choice from the list is delivered to ToolbarDialogClickListener variant 1. The
            // dialog has only a cancel button and no confirm button.
            builder.setList(adapter, ToolbarDialogClickListener(this, 1))
            builder.setLeftButtonText(R.string.cancel)
            val dialog: AlertDialog = builder.createDefaultDialog()
            this.dialogManager.dialog = dialog
            this.dialogManager.showDialog()
            return
        }
    }

    /**
     * Earlier subscriptions are disposed before the host check. When there is no host, the
     * previous action is still cancelled and nothing new starts. Otherwise the action receives the
     * host and the current message, and its Disposable is tracked for the next clear.
     */
    fun runWithMessage(action: (BaseActivity, SMessage) -> Disposable) {
        disposables.clear()
        val host: BaseActivity = this.getHost() ?: return
        disposables.add(action.invoke(host, this.viewModel.message))
    }

    companion object {
        @JvmStatic
        fun updateDialogState(handler: ReadToolbarHandler) {
            // Passes true and false to finishWithResult, while markSeenModified passes false and
            // true. These argument pairs are the only way the two helpers differ in how they end
            // the dialog state.
            handler.dialogManager.finishWithResult(true, false)
        }

        @JvmStatic
        fun markSeenModified(handler: ReadToolbarHandler) {
            // SeenModifiedUpdate is applied to the viewed message, and also to the parent's
            // selected message when the two ids match. For example, with viewed id 7 and selected
            // id 7 the selected object is passed; with selected id 9 null is passed instead. The
            // helper then logs, emits EVENT_SMESSAGE_SEEN_MODIFIED and finishes the dialog state.
            val viewModel: ReadViewModel = handler.viewModel
            val update = SeenModifiedUpdate.INSTANCE
            val message = viewModel.message
            val messageId: Long = viewModel.message.id
            val parentInfo = viewModel.parentInfo
            update.invoke(message, if (messageId == parentInfo.getSelectedMessage().id) parentInfo.getSelectedMessage() else null)
            Logger.info("ReadViewModel", viewModel.getKey() + " messageSeenModified")
            viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_SMESSAGE_SEEN_MODIFIED))
            handler.dialogManager.finishWithResult(false, true)
        }

        @JvmStatic
        fun confirmAndRun(handler: ReadToolbarHandler, activity: Activity, msgList: MoveResult, currentFolderType: String, actionKey: String, targetFolderType: String) {
            // When the folder's checkCancelAction returns true, the move result is shown with an
            // UndoMoveAction built from the same folder types, action key, handler and activity.
            // Otherwise only a confirm-type notice is shown, with currentFolderType as its first
            // argument.
            if (handler.viewModel.folder.checkCancelAction()) {
                ServiceLocator.showMoveResult(activity, msgList, UndoMoveAction(currentFolderType, actionKey, handler, activity, targetFolderType))
            } else {
                ActionDispatchHolder.dispatcher.show(currentFolderType, null, MailNotifier.TYPE_CONFIRM, null, null)
            }
        }
    }
}
