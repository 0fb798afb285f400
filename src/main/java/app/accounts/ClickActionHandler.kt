/*
 * Routes one View.OnClickListener to one of seven click behaviours: opening the sent-notification
 * folder from a send worker, recovering from a failed account connection test, dismissing an
 * inline info banner, opening or saving a grid attachment, choosing an environment code from a
 * list dialog, returning a picked attachment, and switching the write screen's sender. Every
 * branch casts first, second and third to the types it expects, so each action number must be
 * paired with matching values or the click throws ClassCastException. Any action outside 0 to 5
 * falls to the sender branch. No state is kept here beyond the captured values.
 */
package app.accounts

import android.util.Log
import app.ui.LogHelper
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import addressbook.selection.DialogClickListener
import app.account.actions.ChoiceClickListener
import app.account.actions.DialogDismissListener
import app.account.actions.SettingsAdapter
import app.account.command.ConnectionTestResult
import app.account.command.ResultCode
import app.attachment.Attachment
import app.attachment.grid.GridAttachmentController
import app.attachment.grid.GridDownloadFailureListener
import app.attachment.grid.GridDownloadSuccessListener
import app.base.BaseActivity
import app.download.AttachmentDownloader
import app.update.EnvManager
import app.folder.AppUtils
import app.folder.RxHelper
import app.folder2.SFolderFactory
import app.list.SingleChoiceAdapter
import app.login3.RestartLoginCallbackProxy
import mail.widget.LoadingDialog
import app.result.TiaraAnalytics
import app.setting.AccountSettingAdapter
import app.setting.AccountSettingCallback
import app.setting.ui.ItemConfig
import app.ui.Logger2
import app.ui.binding.InfoTextBinding
import app.ui.model.NotModifiedException
import app.uri.DaumMailUris
import app.util.MailUtils
import app.util2.ViewUtils
import app.view.animation.startActivityFromContext
import attachment.picker.AttachmentResultHandler
import attachment.picker.AttachmentViewHolder
import dialog.CustomDialogBuilder
import login.LoginInterface
import mail.attachment.SenderItem
import push.PushRegistrar
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.read.view.ReadInformWarningView
import net.daum.android.mail.write.view.WriteSenderView

/**
 * Click listener shared by several screens; [action] selects which handler runs
 * and the three captured values are interpreted accordingly.
 */
class ClickActionHandler(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val action: Int
) : View.OnClickListener {

    /**
     * The view may be null; only action 2 passes it on, and action 3 reads its id, treating null
     * like an unknown id.
     */
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val str = first as String?
                val sendMailWorker = second as SendMailWorker
                val account = third as Account?
                if (str != null) {
                    val intent = Intent(sendMailWorker.applicationContext, StartActivity::class.java)
                    intent.action = "android.intent.action.VIEW"
                    // The account must be non-null whenever the string is, or the !! throws.
                    val id = account!!.id
                    // Targets the DaumSentNotiFolder of this account's id.
                    intent.data = DaumMailUris.folderUri(SFolderFactory.idOf(DaumSentNotiFolder::class.java), id, 0L)
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than an activity; CLEAR_TOP with SINGLE_TOP reuses an existing
                    // StartActivity on top instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    val startIntent = intent.putExtra("doNotShowSplash", true)
                    startActivityFromContext(sendMailWorker.applicationContext, startIntent)
                }
            }
            1 -> {
                val accountSettingAdapter = first as AccountSettingAdapter
                val connectionTestResult = second as ConnectionTestResult
                val account = third as Account
                // The cast runs before the branch test, so the adapter's context must be a
                // BaseActivity even on the token path.
                val activity = accountSettingAdapter.context as BaseActivity
                // Three outcomes: a token failure re-registers push for this single account, an
                // isIncomingCinnamon account restarts login with its id, and any other account
                // opens the auth-failure login.
                if (connectionTestResult.type == ResultCode.FAIL_TOKEN) {
                    // The loading dialog shows while the token is registered; success refreshes the
                    // settings screen.
                    RxHelper.subscribeCompletable(
                        PushRegistrar.INSTANCE_LAZY.value.register(listOf(account))
                            .doOnSubscribe { AccountSettingCallback(accountSettingAdapter, 0).accept(it) }
                            .doAfterTerminate { LoadingDialog.dismissSafely() },
                        AccountSettingCallback(accountSettingAdapter, 0),
                        io.reactivex.functions.Consumer { Logger2.error("AccountSettingAdapter", "regist token", it) }
                    )
                } else if (account.isIncomingCinnamon) {
                    // The flag is raised before login starts, and only the e-mail masked by
                    // Logger2 goes into the reason text.
                    app.util.MailUtils.pendingFlag = true
                    LoginInterface.startLoginWithId(
                        activity,
                        account,
                        "startLoginWithId(" + Logger2.maskEmail(account.incomingUserid) + ") from account-setting on authfail",
                        RestartLoginCallbackProxy(activity, null)
                    )
                } else {
                    AppUtils.openAuthFailLogin(activity, account)
                }
            }
            2 -> {
                val infoTextBinding = first as InfoTextBinding
                val readInformWarningView = second as ReadInformWarningView
                val onClickListener = third as View.OnClickListener
                // The banner is hidden and detached before forwarding, so the wrapped listener
                // runs with the layer already cleared; it receives the same clicked view.
                infoTextBinding.root.visibility = View.GONE
                readInformWarningView.readInformViewLayer.removeView(infoTextBinding.root)
                onClickListener.onClick(view)
            }
            3 -> {
                val gridAttachmentController = first as GridAttachmentController
                val attachment = second as Attachment
                val fragmentActivity = third as FragmentActivity
                // The fragment's chooser dialog is dismissed first, whichever button was pressed,
                // even when no download follows.
                val dialog: Dialog? = gridAttachmentController.fragment.dialog
                if (dialog != null) {
                    app.mail.util.MailUtils.dismissIfShowing(dialog)
                }
                val viewId: Int? = view?.id
                val recyclerView: RecyclerView = gridAttachmentController.recyclerView
                val fragment: Fragment = gridAttachmentController.fragment
                // Open is the else branch: a null view or any id other than open lands here and
                // acts only for save, so other ids just close the dialog.
                if (viewId == null || viewId != R.id.attach_chooser_click_open) {
                    if (viewId != null && viewId == R.id.attach_chooser_click_save) {
                        val activity = fragment.activity
                        // With no host activity the download is skipped, yet the analytics event
                        // below still fires.
                        if (activity != null) {
                            ViewUtils.logConcatenated("[downloader] grid ", attachment.filename, " download - save ", Log.INFO, "GridAttachmentView")
                            // Save uses the progress download with false as the last argument and
                            // hands the grid only a failure listener; the RecyclerView must have
                            // an adapter, or the !! throws.
                            AttachmentDownloader.instance.downloadAttachmentWithProgress(
                                activity,
                                attachment,
                                GridDownloadFailureListener(attachment, gridAttachmentController, recyclerView.adapter!!),
                                false
                            )
                        }
                        TiaraAnalytics.shared.value.trackEvent(
                            fragmentActivity,
                            "첨부_다운로드",
                            linkedMapOf<String, Any?>("동작" to "save", "확장자" to attachment.extension)
                        )
                    }
                } else {
                    val activity = fragment.activity
                    if (activity != null) {
                        ViewUtils.logConcatenated("[downloader] grid ", attachment.filename, " download - open ", Log.INFO, "GridAttachmentView")
                        // Open stores the attachment as the controller's last request before
                        // downloading and wires a success listener that also gets the activity; no
                        // failure listener is passed.
                        gridAttachmentController.lastDownloadRequestAttachment = attachment
                        AttachmentDownloader.instance.downloadAttachment(
                            activity,
                            attachment,
                            GridDownloadSuccessListener(attachment, gridAttachmentController, activity, recyclerView.adapter!!)
                        )
                    }
                    // Same event name as save, differing only in the action value.
                    TiaraAnalytics.shared.value.trackEvent(
                        fragmentActivity,
                        "첨부_다운로드",
                        linkedMapOf<String, Any?>("동작" to "open", "확장자" to attachment.extension)
                    )
                }
            }
            4 -> {
                val settingsAdapter = first as SettingsAdapter
                val data = second as List<*>
                val itemConfig = third as ItemConfig
                val context = settingsAdapter.context
                // The adapter is built on every click but used only when a new dialog is made.
                val singleChoiceAdapter = SingleChoiceAdapter(context, data)
                val dialog = settingsAdapter.dialog
                // A dialog is built when none exists or the stored one is hidden; one already on
                // screen is reused as is.
                if (dialog == null || !dialog.isShowing) {
                    // The current cinnamonBaseUrlDevCode is used as the preselected row, so it
                    // must be a valid index into data; for example code 2 checks the third entry.
                    singleChoiceAdapter.selectedPosition = EnvManager.getInstance().cinnamonBaseUrlDevCode
                    val customDialogBuilder = CustomDialogBuilder(context)
                    customDialogBuilder.title = itemConfig.title
                    customDialogBuilder.setList(singleChoiceAdapter, ChoiceClickListener(settingsAdapter, 1))
                    // Kept on the adapter so the next click can find it and test whether it is
                    // showing.
                    settingsAdapter.dialog = customDialogBuilder.createDefaultDialog()
                }
                val dialog2 = settingsAdapter.dialog
                // The dismiss listener is set on every click, replacing any earlier one, before
                // the dialog is shown.
                dialog2?.setOnDismissListener(DialogDismissListener(settingsAdapter, 1))
                val dialog3 = settingsAdapter.dialog
                dialog3?.show()
            }
            5 -> {
                // The holder's position is read at click time, not when this listener was created.
                val attachmentResultHandler = first as AttachmentResultHandler
                val attachmentViewHolder = second as AttachmentViewHolder
                val attachments = third as List<*>
                try {
                    // A bad index or a non-Attachment item is caught here;
                    // NotModifiedException logs only its message, other errors log with the
                    // throwable.
                    attachmentResultHandler.returnAttachment(attachments[attachmentViewHolder.position] as attachment2.Attachment)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
            }
            else -> {
                // first is the current sender and second the one picked; == compares them with
                // equals.
                val senderItem = first as SenderItem
                val pickedSender = second as SenderItem
                val writeSenderView = third as WriteSenderView
                // Picking the sender already in use only closes the list.
                if (senderItem == pickedSender) {
                    writeSenderView.hideSenderList()
                } else if (writeSenderView.viewModel.attachmentPicker.getAttachments().any { it.isBig }) {
                    val baseAppCompatActivity = writeSenderView.activity
                    val customDialogBuilder = CustomDialogBuilder(baseAppCompatActivity)
                    customDialogBuilder.setTitle(R.string.write_dialog_sender_change_title)
                    customDialogBuilder.setMessage(R.string.write_dialog_sender_change_other_account_big_message)
                    customDialogBuilder.setRightButtonText(R.string.dialog_button_ok)
                    customDialogBuilder.setLeftButtonText(R.string.cancel)
                    // The cancel listener carries code 22 with the view and the picked sender; no
                    // listener is set here for the right button.
                    customDialogBuilder.cancelClickListener = DialogClickListener(22, writeSenderView, pickedSender)
                    val alertDialog: AlertDialog = customDialogBuilder.createDefaultDialog()
                    baseAppCompatActivity.showDialog(alertDialog)
                } else {
                    writeSenderView.changeSender(pickedSender)
                }
            }
        }
    }
}
