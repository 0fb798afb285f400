/*
 * Bundles several deferred UI steps into one no-argument callback, chosen by an integer kind. The
 * context and payload are untyped and are cast to whatever the kind needs, so a caller must pair
 * them correctly or the cast throws ClassCastException. The branches cover zoom and scroll on a
 * web view, turning an activity result into a flag, opening the write screen, an auth-error login
 * dialog, attachment errors, and scrolling the recipient editor. Any kind not matched falls to the
 * last branch.
 */
package app.webview4

import android.util.Log
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.activity.result.ActivityResult
import app.base.BaseAppCompatActivity
import dialog.CustomDialogBuilder
import dialog.DialogClickHandler
import dialog.MultiActionClickListener
import app.folder.AppUtils
import app.ui.Logger2
import app.ui3.ClickDispatcher
import app.write.callbacks.WriteDialogDismissListener
import app.write.callbacks.WriteViewModel
import app.write.error.GuessTypeException
import app.write.error.MailException
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.view.WriteToCcBccView
import app.read.load.LoadParam

/**
 * The kind decides how context and payload are read. For example, kind 1 needs a (Boolean) -> Any
 * callback as context and an ActivityResult as payload.
 */
class DeferredUiAction(
    private val kind: Int,
    private val context: Any,
    private val payload: Any
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val proxy = context as WebViewSizeProxy
                val params = payload as LoadParam
                proxy.zoomToggle(params.readSize)
                proxy.webViewManager.scrollToTop()
            }
            1 -> {
                val callback = context as (Boolean) -> Any
                val result = payload as ActivityResult
                // The callback gets true only for RESULT_OK. Canceled and any other code give
                // false.
                callback(result.resultCode == Activity.RESULT_OK)
            }
            2 -> {
                val act = context as BaseAppCompatActivity
                // The write screen is only started from an activity that is neither finishing nor
                // destroyed. Otherwise the message is not even read.
                if (!act.isFinishing && !act.isDestroyed) {
                    val msg = payload as SMessage
                    AppUtils.startWriteActivity(act, 2, longArrayOf(msg.id), null, null, null, null)
                }
            }
            3 -> {
                val vm = context as WriteViewModel
                val act = payload as WriteActivity
                val account = vm.account
                Logger2.printLog(Log.INFO, "WriteViewModel", "[write] showAuthError account=${account.email}")
                val applicationContext: Context = act.applicationContext
                val subMessage = applicationContext.getString(R.string.error_auth_account_sub_format, 2)
                val builder = CustomDialogBuilder(act)
                builder.title = account.displayName
                builder.setRightButtonText(R.string.dialog_button_login)
                builder.setLeftButtonText(R.string.cancel)
                builder.setMessage(R.string.error_auth_account_format)
                builder.subMessage = subMessage
                builder.cancelClickListener = MultiActionClickListener(account, act, vm, applicationContext)
                val dialog: Dialog? = builder.createDefaultDialog()
                // The dialog is stored on the activity and then shown through act.currentDialog.
                // If createDefaultDialog returns null, nothing is shown.
                act.currentDialog = dialog
                // The dismiss listener is attached before show, so it is in place for the first
                // dismissal.
                dialog?.setOnDismissListener(WriteDialogDismissListener(act, 1))
                act.currentDialog?.show()
            }
            4 -> {
                val act = payload as WriteActivity
                // Only a GuessTypeException reaches showDialogSafely, as a guide dialog naming its
                // type. Every other failure returns early from its own branch.
                val dialog = if (context is GuessTypeException) {
                    CustomDialogBuilder(act).let { builder ->
                        builder.setTitle(R.string.dialog_title_guide)
                        builder.message = act.getString(R.string.write_dialog_unsupported_file_type_message, context.type)
                        builder.setRightButtonText(R.string.dialog_button_ok)
                        builder.cancelClickListener = DialogClickHandler(1)
                        // The clickable sub message that dispatches click kind 4 with the activity
                        // and builder is added only under a Korean locale.
                        if (AppUtils.isKoreanLocale()) {
                            builder.subMessage = "> " + act.getString(R.string.write_dialog_unsupported_file_type_sub_message)
                            builder.subMessageClickListener = ClickDispatcher(4, act, builder)
                        }
                        builder.createDefaultDialog()
                    }
                } else {
                    // A MailException uses the shared attachment-error display. Anything else gets
                    // a snackbar with the generic open-failure text.
                    if (context is MailException) {
                        app.mail.util2.MailUtils.showAttachError(context, act)
                        return
                    }
                    act.getString(R.string.read_attachment_open_document_fail)?.apply {
                        act.showConfirmSnackbar(this)
                        return
                    }
                    return
                }
                app.mail.util.MailUtils.showDialogSafely(dialog, act)
            }
            else -> {
                val view = context as WriteToCcBccView
                val toHeight = view.toEditLayout.height
                val ccHeight = view.ccEditLayout.height
                val bccHeight = view.bccEditLayout.height
                val minHeight = view.activity.resources.getDimension(R.dimen.write_to_cc_bcc_min_height).toInt()
                val v = payload as View
                // Views are compared by identity, so only the exact edit views match.
                if (v === view.toEdit) {
                    view.scrollView.smoothScrollTo(0, toHeight - minHeight)
                }
                if (v === view.ccEdit) {
                    view.scrollView.smoothScrollTo(0, toHeight + ccHeight - minHeight)
                }
                if (v === view.bccEdit) {
                    view.scrollView.smoothScrollTo(0, toHeight + ccHeight + bccHeight - minHeight)
                }
            }
        }
    }
}
